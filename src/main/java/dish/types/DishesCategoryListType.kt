package dish.types

import com.fensaren.data.dish.model.DishesCategory
import app.model.value.TypedValue

/** 菜品分类 */
class DishesCategoryListType : TypedValue<List<DishesCategory>>()
