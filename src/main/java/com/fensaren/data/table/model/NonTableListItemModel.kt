/*
 * Something drawn on the table layout that is not a table (a wall, a bar…): its shape and where
 * it is drawn within the group's canvas.
 */
package com.fensaren.data.table.model

data class NonTableListItemModel(
    var id: String? = null,
    var name: String? = null,
    // the table group whose layout shows it
    var group_id: String? = null,
    // rect / ellipse
    var shape_type: String? = null,
    var rect_config: TableRectConfig? = null,
    var ellipse_config: TableEllipseConfig? = null,
    var canvas: TableCanvasModel? = null,
)
