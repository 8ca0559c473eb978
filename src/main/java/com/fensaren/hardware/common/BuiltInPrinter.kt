/*
 * The printer built into a POS terminal (iMin, Sunmi, Tianyu), as the hardware module hands it to
 * the app: text lines and columns, QR codes, bitmaps, the paper cutter and the cash drawer wired to
 * the terminal, and the terminal's customer display (LCD) and scanner where it has them.
 * BuiltInPrinters.open gives the one of a brand's device.
 */
package com.fensaren.hardware.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap

interface BuiltInPrinter {
    /** Starts a new line, dropping any style left from the previous one. */
    fun initLine()

    fun printLine(text: String, style: FontStyle)

    /** One row of columns; widths are relative weights, matched by index with texts and styles. */
    fun printColTexts(texts: Array<String>, weights: IntArray, styles: Array<FontStyle>)

    fun printQR(content: String, style: QRStyle)

    fun printBitmap(bitmap: Bitmap, style: QRStyle)

    fun cutPaper()

    /** Feeds out what was printed; onDone runs once the printer has finished it. */
    fun printDone(onDone: () -> Unit)

    fun openCash()

    fun isSupportLcd(): Boolean

    /** Shows text on the customer display, with x handed to the display as the caller gives it. */
    fun showLcdText(text: String, x: Long)

    fun isSupportScan(): Boolean

    /** Starts the terminal's scanner from activity; true when it started. */
    fun startScan(activity: Activity, scanType: String): Boolean

    /** The fields of a scan result delivered to the activity; empty when it is no scan of this device. */
    fun handleScanResult(intent: Intent): Map<String, Any>
}
