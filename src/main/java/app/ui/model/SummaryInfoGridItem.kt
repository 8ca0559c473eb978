/*
 * Describes one label and value text pair, with bold and copy flags that default to false.
 */
package app.ui.model

data class SummaryInfoGridItem(
    val label: String, val value: String, val isBold: Boolean = false, val allowCopy: Boolean = false
)
