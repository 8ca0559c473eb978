/*
 * A stand-in for the Star StarXpand SDK's command builder (com.starmicronics.stario10, not served by
 * a registry), with the members the app calls. It collects documents and getCommands writes them
 * as the JSON command text that StarPrinter.printCommand takes.
 */
package com.starmicronics.stario10.starxpandcommand

import org.json.JSONArray
import org.json.JSONObject

class StarXpandCommandBuilder {
    private val documents = mutableListOf<DocumentBuilder>()

    fun addDocument(builder: DocumentBuilder): StarXpandCommandBuilder {
        documents.add(builder)
        return this
    }

    fun getCommands(): String {
        val contents = JSONArray()
        documents.forEach { contents.put(it.toJson()) }
        return JSONObject()
            .put("title", "StarXpandCommand")
            .put("version", "1.0.0")
            .put("contents", contents)
            .toString()
    }
}
