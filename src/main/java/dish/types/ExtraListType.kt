package dish.types

import com.fensaren.data.dish.model.ExtraModel
import app.model.value.TypedValue

/** item细项（菜品加料） */
class ExtraListType : TypedValue<List<ExtraModel>>()
