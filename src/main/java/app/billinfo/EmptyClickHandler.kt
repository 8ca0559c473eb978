/*
 * A no-op click callback that lets a surface absorb taps without acting.
 */
package app.billinfo

internal object EmptyClickHandler : () -> Unit {
    override fun invoke() {

    }

}
