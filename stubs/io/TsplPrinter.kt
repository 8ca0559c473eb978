/*
 * A stand-in for the TSPL label-printer SDK (package io; no registry serves it): writes each TSPL
 * command, as text ended by CR LF, to the printer's connection as it is called. Sizes and gaps are
 * in millimetres, positions and feeds in dots. Text goes out in GBK, which the printers' Chinese
 * fonts (TSS24.BF2) read. A command fails with an IOException when the connection is not open.
 */
package io

import java.nio.charset.Charset

open class TsplPrinter(private val connection: DeviceConnection?) {

    fun size(width: Double, height: Double) = command("SIZE $width mm,$height mm")

    fun gap(gap: Double, offset: Double) = command("GAP $gap mm,$offset mm")

    /** The label's origin, the same distance in dots from the left and the top. */
    fun reference(reference: Double) = command("REFERENCE ${reference.toInt()},${reference.toInt()}")

    fun speed(speed: Double) = command("SPEED $speed")

    fun density(density: Int) = command("DENSITY $density")

    fun direction(mode: Int, n: Int) = command("DIRECTION $mode,$n")

    /** Clears the image buffer. */
    fun cls() = command("CLS")

    /** [rotation] in degrees (0, 90, 180, 270); [xMul] and [yMul] magnify the font. */
    fun text(x: Int, y: Int, font: String, rotation: Int, xMul: Int, yMul: Int, text: String) =
        command("TEXT $x,$y,\"$font\",$rotation,$xMul,$yMul,\"${escape(text)}\"")

    /**
     * A QR code with error correction M. [rotation] counts quarter turns (0 to 3); [size] is the
     * cell width in dots, 1 to 10, a smaller value giving the narrowest cell.
     */
    fun qrCode(x: Int, y: Int, rotation: Int, size: Int, qrCode: String) =
        command("QRCODE $x,$y,M,${size.coerceIn(1, 10)},A,${(rotation % 4) * 90},\"${escape(qrCode)}\"")

    fun print(quantity: Int) = command("PRINT $quantity")

    fun feed(distance: Int) = command("FEED $distance")

    private fun command(line: String) {
        val conn = connection ?: throw java.io.IOException("Printer is not connected")
        conn.write("$line\r\n".toByteArray(GBK))
    }

    /** A double quote inside a TSPL string is written as \["]. */
    private fun escape(value: String) = value.replace("\"", "\\[\"]")

    private companion object {
        val GBK: Charset = Charset.forName("GBK")
    }
}
