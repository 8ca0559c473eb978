/*
 * A no-op callback object that DialogButton uses for confirm when none is given.
 */
package openprice.dialog

object DialogButtonConfirmAction : () -> Unit {
    override fun invoke() { }
}
