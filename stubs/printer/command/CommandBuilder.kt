/*
 * Stand-in for the StarIO10 SDK's builder of the status request (the SDK is not served by the
 * registry this project builds from): ESC ACK SOH, with which a Star printer is asked for its
 * automatic status, as the Star command manuals give it.
 */
package printer.command

object CommandBuilder {
    fun build(): List<Byte> = listOf(0x1b, 0x06, 0x01)
}
