package util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Flattens data objects into JSON-style maps, as the printer information reports them. */
object JsonUtility {

    private val gson = Gson()
    private val mapType = object : TypeToken<Map<String, Any?>>() {}.type

    /**
     * The fields of [value] as a map from field name to value, as Gson writes them: null fields are
     * left out, nested objects become maps and numbers become Double.
     */
    fun toMap(value: Any): Map<String, Any?> {
        val tree = gson.toJsonTree(value)
        if (!tree.isJsonObject) return emptyMap()
        return gson.fromJson(tree, mapType) ?: emptyMap()
    }
}
