/*
 * The test label a tag (TSPL) printer prints from its settings: the label size that the label
 * layout uses for the printer's width setting (0: 50 x 30 mm, else 40 x 60 mm), a few sample lines,
 * a QR code when the printer prints them, then the paper fed by the printer's feed length. The
 * result is the TSPL command text, each command ended by CR LF, ready to send to the printer.
 */
package com.fensaren.project_common.new_printer.model

import java.nio.charset.Charset

fun getTagPrintTestData(paperLength: Int, paperWidth: Int, printLogoAndQr: Boolean): ByteArray {
    val small = paperWidth == 0
    val commands = mutableListOf(
        if (small) "SIZE 50.0 mm,30.0 mm" else "SIZE 40.0 mm,60.0 mm",
        "GAP 2.0 mm,0.0 mm",
        "REFERENCE 0,0",
        "SPEED 5.0",
        "DENSITY 1",
        "DIRECTION 0,0",
        "CLS",
        "TEXT 10,10,\"TSS24.BF2\",0,1,1,\"#0001 1/1\"",
        "TEXT 10,34,\"TSS24.BF2\",0,1,2,\"TEST LABEL\"",
        "TEXT 10,82,\"TSS24.BF2\",0,1,1,\"Spec\"",
    )
    if (printLogoAndQr) {
        commands.add("QRCODE ${if (small) 280 else 180},10,M,4,A,0,\"#0001\"")
    }
    commands.add("PRINT 1")
    // The feed is skipped for zero or negative lengths, as for printed labels.
    if (paperLength > 0) commands.add("FEED $paperLength")
    return commands.joinToString("") { "$it\r\n" }.toByteArray(Charset.forName("GBK"))
}
