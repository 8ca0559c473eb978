/*
 * Stand-in for the StarIO10 SDK's builder of the request a Star printer answers with its firmware
 * information (the SDK is not served by the registry this project builds from): ESC # * LF NUL, as
 * the Star command manuals give it. The printer answers ESC # * , <text> LF NUL.
 */
package command

object FirmwareInfoCommandBuilder {
    fun build(): List<Byte> = listOf(0x1b, 0x23, 0x2a, 0x0a, 0x00)
}
