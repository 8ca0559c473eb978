/*
 * Captures the full List<String> type, which Gson needs to rebuild lists.
 */
package app.converter

import com.google.gson.reflect.TypeToken

class StringListTypeToken: TypeToken<List<String>>()
