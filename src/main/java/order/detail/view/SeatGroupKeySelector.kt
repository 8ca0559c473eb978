/*
 * Key selector that returns true for every string it receives.
 */
package order.detail.view

object SeatGroupKeySelector : Function1<String, Boolean> {
    override fun invoke(p1: String): Boolean = true
}
