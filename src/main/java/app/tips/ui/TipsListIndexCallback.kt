/*
 * Row-click handler for the tips list; ignores every tapped index.
 */
package app.tips.ui

object TipsListIndexCallback: (Int) -> Unit {
    override fun invoke(index: Int) {
    }
}
