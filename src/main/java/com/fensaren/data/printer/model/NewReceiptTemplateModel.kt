/*
 * A receipt template's detail (`receipts_template/detail`) for one shop and template type, handed
 * to `PrintLineFactory.parseAndPrint` with the print content. The template is its rows, printed
 * top to bottom; a row's text takes `{key}` placeholders filled from the print content.
 */
package com.fensaren.data.printer.model

data class NewReceiptTemplateModel(
    var template_type: String = "",
    var rows: List<TemplateRow> = emptyList(),
)

/**
 * One template row. type is "text" (content on one line), "columns" (the cells in columns, each
 * with its content, align and weight), "list" (rows repeated for every item of the list under
 * data_key), "qr_code" and "image" (content is the code text or the base-64 image), "blank" or
 * "cut". A row with a data_key that is not a list prints only when that value is present and not
 * empty.
 */
data class TemplateRow(
    var type: String = "text",
    var content: String = "",
    var align: String = "left",
    var bold: Boolean = false,
    var scale_width: Int = 0,
    var scale_height: Int = 0,
    var weight: Int = 0,
    var data_key: String = "",
    var columns: List<TemplateRow> = emptyList(),
    var rows: List<TemplateRow> = emptyList(),
)
