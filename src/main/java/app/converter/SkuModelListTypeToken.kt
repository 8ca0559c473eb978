/*
 * Captures the full List<SkuModel> type, which Gson needs to rebuild lists.
 */
package app.converter

import com.google.gson.reflect.TypeToken
import com.fensaren.export_db.entity.SkuModel

class SkuModelListTypeToken: TypeToken<List<SkuModel>>()
