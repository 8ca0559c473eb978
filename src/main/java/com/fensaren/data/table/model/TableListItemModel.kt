/*
 * One table of the shop's table list and layout: its number and status, the orders on it, its
 * codes, and where and how it is drawn on the layout (shape, rect or ellipse, within the group's
 * canvas). isTableGroup marks a header row that stands for a table group.
 */
package com.fensaren.data.table.model

data class TableListItemModel(
    var table_id: String = "",
    var table_num: String = "",
    var group_id: String? = null,
    var group_name: String? = null,
    var checkout_method: String? = null,
    // e.g. empty / in_use
    var status: String? = null,
    var order_ids: List<String>? = null,
    var order_by: String? = null,
    var employee_id: String? = null,
    var is_urge: Boolean = false,
    var use_duration: Long? = null,
    var dishes_num: Int? = null,
    var table_code_list: List<TableCodeItemModel>? = null,
    // rect / ellipse
    var shape_type: String? = null,
    var rect_config: TableRectConfig? = null,
    var ellipse_config: TableEllipseConfig? = null,
    var canvas: TableCanvasModel? = null,
    var table_order_amount: String = "0",
    var unpaid_amount: String = "0",
    var number_of_diners: Int? = null,
    var employee_name: String? = null,
    var shop_id: String? = null,
    // table / non_table
    var type: String? = null,
    var render_type: String? = null,
    var seat_count: Int? = null,
    var style_config: Map<String, Any?>? = null,
    @Transient
    var isTableGroup: Boolean = false,
)

/**
 * A code of a table (e.g. a temporary QR code).
 */
data class TableCodeItemModel(
    var code: String? = null,
    // e.g. temporary
    var code_type: String? = null,
)

/**
 * Where a rectangular table is drawn.
 */
data class TableRectConfig(
    var x: Int? = null,
    var y: Int? = null,
    var width: Int? = null,
    var height: Int? = null,
)

/**
 * Where an elliptic table is drawn.
 */
data class TableEllipseConfig(
    var x: Int? = null,
    var y: Int? = null,
    var radius_x: Int? = null,
    var radius_y: Int? = null,
)

/**
 * The size of the layout a table is drawn on.
 */
data class TableCanvasModel(
    var width: Int? = null,
    var height: Int? = null,
)
