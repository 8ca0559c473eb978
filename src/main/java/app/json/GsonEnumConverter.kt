/*
 * Converts an object to another class by serialising it with Gson and parsing that JSON back as
 * the target class, with enums handled leniently. Enums are written as their constant name. When
 * read back, a JSON number picks a constant by ordinal, and a string matches a name ignoring case
 * and underscores. The enum class is found by name from the reflected type. Unknown classes,
 * out-of-range ordinals and unmatched values all end in IllegalArgumentException.
 */
package app.json

import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer

object GsonEnumConverter {
    /**
     * A new Gson with both enum adapters is built on every call.
     */
    fun <T> convert(input: Any, classOfT: Class<T>): T {
        val gson: Gson = GsonBuilder()
                .registerTypeHierarchyAdapter(
                        Enum::class.java,
                        JsonSerializer<Enum<*>> { o, _, _ -> JsonPrimitive(o.name) }
                )
                .registerTypeHierarchyAdapter(
                        Enum::class.java,
                        JsonDeserializer<Enum<*>> { json, type, _ ->
                            return@JsonDeserializer try {
                                if (json.isJsonPrimitive) {
                                    val jsonPrimitive = json.asJsonPrimitive
                                    // Build.VERSION_CODES.P is API 28, the first level where
                                    // typeName is read directly.
                                    val className = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        type.typeName
                                    } else {
                                        // Type.getTypeName is unavailable here; take the name from "class x.y.Z"
                                        type.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                                    }
                                    (Class.forName(className).enumConstants as Array<Enum<*>>).apply {
                                        // For an enum {A, B, C}, the number 1 gives B. The number
                                        // 5 throws ArrayIndexOutOfBoundsException, which is caught
                                        // below.
                                        if (jsonPrimitive.isNumber) {
                                            return@JsonDeserializer this[jsonPrimitive.asInt]
                                        }

                                        if (jsonPrimitive.isString) {
                                            val jsonString = jsonPrimitive.asString
                                            this.forEach {
                                                // "in_progress", "InProgress" and "INPROGRESS" all
                                                // match IN_PROGRESS. The first match in declaration
                                                // order is returned.
                                                if (it.name.replace("_", "")
                                                                .equals(jsonString.replace("_", ""), ignoreCase = true))
                                                    return@JsonDeserializer it
                                            }
                                        }
                                    }
                                }
                                // Reached when the value is not a primitive, or is a primitive
                                // that matched no constant.
                                throw IllegalArgumentException("bad param:" + json.asString)
                            } catch (e: ClassNotFoundException) {
                                e.printStackTrace()
                                throw IllegalArgumentException("bad param:" + json.asString)
                            } catch (e: ArrayIndexOutOfBoundsException) {
                                e.printStackTrace()
                                throw IllegalArgumentException("bad param:" + json.asString)
                            }
                        }
                )
                .create()
        // The same Gson writes enums as names, which the deserializer then matches back by name.
        return gson.fromJson(gson.toJson(input), classOfT)
    }
}
