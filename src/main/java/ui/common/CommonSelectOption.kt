/*
 * Pairs a shown label with a value string; equality compares both fields.
 */
package ui.common

data class CommonSelectOption(val label: String, val value: String)
