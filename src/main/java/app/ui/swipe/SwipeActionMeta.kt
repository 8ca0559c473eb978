/*
 * Pairs a swipe action with its side, and both fields are mutable.
 */
package app.ui.swipe

internal data class SwipeActionMeta(
    var value: SwipeAction,
    var isOnRightSide: Boolean,
)
