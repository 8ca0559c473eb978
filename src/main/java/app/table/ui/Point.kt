/*
 * Immutable pair of integer coordinates, compared by value as a data class.
 */
package app.table.ui

data class Point(val x: Int, val y: Int)
