/*
 * Holds swipe actions grouped into left and right lists.
 */
package app.ui.swipe

internal data class ActionFinder(
    val left: List<SwipeAction>,
    val right: List<SwipeAction>,
)
