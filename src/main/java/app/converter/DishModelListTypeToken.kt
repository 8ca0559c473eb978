/*
 * Captures the full List<DishModelEntity> type, which Gson needs to rebuild lists.
 */
package app.converter

import com.google.gson.reflect.TypeToken
import com.fensaren.export_db.entity.DishModelEntity

class DishModelListTypeToken: TypeToken<List<DishModelEntity>>()
