/*
 * Captures the full List<ExtraModel> type, which Gson needs to rebuild lists.
 */
package app.converter

import com.google.gson.reflect.TypeToken
import com.fensaren.export_db.entity.ExtraModel

class ExtraModelListTypeToken: TypeToken<List<ExtraModel>>()
