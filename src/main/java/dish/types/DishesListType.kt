package dish.types

import com.fensaren.data.dish.model.DishesModel
import app.model.value.TypedValue

/**
 * List of dishes, typed like the category, extra and SKU lists.
 */
class DishesListType : TypedValue<List<DishesModel>>()
