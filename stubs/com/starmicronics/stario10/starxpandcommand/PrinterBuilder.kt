/*
 * A stand-in for the Star StarXpand SDK's PrinterBuilder (not served by a registry): the printer
 * actions of a document (alignment, cut, QR code, image), kept in the order added.
 */
package com.starmicronics.stario10.starxpandcommand

import android.graphics.Bitmap
import com.starmicronics.stario10.starxpandcommand.printer.Alignment
import com.starmicronics.stario10.starxpandcommand.printer.CutType
import com.starmicronics.stario10.starxpandcommand.printer.ImageParameter
import com.starmicronics.stario10.starxpandcommand.printer.QRCodeParameter
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import android.util.Base64

class PrinterBuilder {
    private val actions = JSONArray()

    fun styleAlignment(alignment: Alignment): PrinterBuilder {
        actions.put(JSONObject().put("method", "styleAlignment").put("alignment", alignment.name))
        return this
    }

    fun actionCut(type: CutType): PrinterBuilder {
        actions.put(JSONObject().put("method", "actionCut").put("type", type.name))
        return this
    }

    fun actionPrintQRCode(parameter: QRCodeParameter): PrinterBuilder {
        actions.put(
            JSONObject().put("method", "actionPrintQRCode")
                .put("content", parameter.content)
                .put("model", parameter.model.name)
                .put("level", parameter.level.name)
                .put("cellSize", parameter.cellSize)
        )
        return this
    }

    fun actionPrintImage(parameter: ImageParameter): PrinterBuilder {
        val png = ByteArrayOutputStream()
        parameter.image.compress(Bitmap.CompressFormat.PNG, 100, png)
        actions.put(
            JSONObject().put("method", "actionPrintImage")
                .put("width", parameter.width)
                .put("threshold", parameter.threshold)
                .put("effectDiffusion", parameter.effectDiffusion)
                .put("source", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        )
        return this
    }

    internal fun toJson(): JSONArray = actions
}
