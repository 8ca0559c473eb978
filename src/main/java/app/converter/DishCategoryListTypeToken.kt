/*
 * Captures the full List<DishCategory> type, which Gson needs to rebuild lists.
 */
package app.converter

import com.google.gson.reflect.TypeToken
import com.fensaren.export_db.entity.DishCategory

class DishCategoryListTypeToken: TypeToken<List<DishCategory>>()
