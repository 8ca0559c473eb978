package printing.codec

import org.junit.Assert.assertEquals
import org.junit.Test

/** The printer's QR code command: the length it declares covers the content's bytes in the charset given. */
class PrinterCommandsTest {

    @Test
    fun theQrCodesDeclaredLengthCountsTheContentsBytes() {
        // "Café" is four characters and five bytes in UTF-8; the length also counts cn, fn and m.
        val command = PrinterCommands.buildQrCodeCommand(6, "Café", Charsets.UTF_8)
        val declared = (command[3].toInt() and 0xFF) + (command[4].toInt() and 0xFF) * 256
        assertEquals(8, declared)
        assertEquals(declared, command.size - 5)
    }
}
