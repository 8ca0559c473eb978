/*
 * How a built-in printer prints a QR code or a bitmap: its width and height in dots and its
 * alignment. The height defaults to the width (a square).
 */
package com.fensaren.hardware.common

import com.fensaren.hardware.common.enums.Align

data class QRStyle(
    val qrSize: Int = 256,
    val qrHeight: Int = qrSize,
    val align: Align = Align.CENTER,
)
