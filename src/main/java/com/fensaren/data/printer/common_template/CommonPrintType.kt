/*
 * Lists the kinds a CommonPrintModel entry can take, with Test as the default.
 */
package com.fensaren.data.printer.common_template

enum class CommonPrintType {
    Test,
    Tests,
    Cut,
    Image,
    QRCode,
}
