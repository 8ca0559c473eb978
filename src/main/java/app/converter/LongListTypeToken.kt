/*
 * Captures the full List<Long> type, which Gson needs to rebuild lists.
 */
package app.converter

import com.google.gson.reflect.TypeToken

class LongListTypeToken: TypeToken<List<Long>>()
