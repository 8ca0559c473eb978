package dish.types

import com.fensaren.export_db.entity.SkuModel
import app.model.value.TypedValue

/** item 的规格 (口味) */
class SkuListType : TypedValue<List<SkuModel>>()
