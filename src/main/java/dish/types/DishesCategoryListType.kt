package dish.types

import com.fensaren.export_db.entity.DishCategory
import app.model.value.TypedValue

/** 菜品分类 */
class DishesCategoryListType : TypedValue<List<DishCategory>>()
