/*
 * A stand-in for the Star StarXpand SDK's DrawerBuilder (not served by a registry): cash drawer
 * actions of a document.
 */
package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter
import org.json.JSONArray
import org.json.JSONObject

class DrawerBuilder {
    private val actions = JSONArray()

    fun actionOpen(parameter: OpenParameter): DrawerBuilder {
        actions.put(JSONObject().put("method", "actionOpen").put("channel", parameter.channel))
        return this
    }

    internal fun toJson(): JSONArray = actions
}
