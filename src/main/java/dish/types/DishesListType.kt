/*
 * Names a typed value holding a list of dish entities.
 */
package dish.types

import com.fensaren.export_db.entity.DishModelEntity
import app.model.value.TypedValue

class DishesListType : TypedValue<List<DishModelEntity>>()
