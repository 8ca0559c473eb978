/*
 * A stand-in for the Star StarXpand SDK's DocumentBuilder (not served by a registry): one document
 * of raw bytes, printer actions and drawer actions, kept in the order added.
 */
package com.starmicronics.stario10.starxpandcommand

import org.json.JSONArray
import org.json.JSONObject

class DocumentBuilder {
    private val contents = JSONArray()

    fun addRaw(content: List<Byte>): DocumentBuilder {
        val bytes = JSONArray()
        content.forEach { bytes.put(it.toInt() and 0xFF) }
        contents.put(JSONObject().put("type", "raw").put("data", bytes))
        return this
    }

    fun addPrinter(builder: PrinterBuilder): DocumentBuilder {
        contents.put(JSONObject().put("type", "printer").put("contents", builder.toJson()))
        return this
    }

    fun addDrawer(builder: DrawerBuilder): DocumentBuilder {
        contents.put(JSONObject().put("type", "drawer").put("contents", builder.toJson()))
        return this
    }

    internal fun toJson(): JSONObject = JSONObject().put("type", "document").put("contents", contents)
}
