package dish.types

import com.fensaren.export_db.entity.ExtraModel
import app.model.value.TypedValue

/** item细项（菜品加料） */
class ExtraListType : TypedValue<List<ExtraModel>>()
