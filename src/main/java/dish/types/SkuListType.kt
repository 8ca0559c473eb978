package dish.types

import com.fensaren.data.dish.model.SkuModel
import app.model.value.TypedValue

/** item 的规格 (口味) */
class SkuListType : TypedValue<List<SkuModel>>()
