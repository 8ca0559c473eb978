/*
 * A stand-in for the Star StarXpand SDK's QRCodeParameter (not served by a registry): the content of
 * a QR code and how it is drawn.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class QRCodeParameter(val content: String) {
    var model: QRCodeModel = QRCodeModel.Model2
        private set
    var level: QRCodeLevel = QRCodeLevel.L
        private set
    var cellSize: Int = 8
        private set

    fun setModel(model: QRCodeModel): QRCodeParameter = apply { this.model = model }
    fun setLevel(level: QRCodeLevel): QRCodeParameter = apply { this.level = level }
    fun setCellSize(cellSize: Int): QRCodeParameter = apply { this.cellSize = cellSize }
}
