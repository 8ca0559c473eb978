/*
 * Extensions on the receipt template model: the first two find and overwrite a receipt by its type
 * in `receipt_template_list`, in place. Others clear header and footer text or image content that
 * is not switched on, and report the first switched-on text or image that is empty. The last two
 * test whether any footer or price item is shown.
 */
package com.fensaren.data.printer.model

const val print_template_setting_status_read_only = "read_only"
const val print_template_setting_status_off = "off"
const val print_template_setting_status_on = "on"
const val print_template_setting_status_unavailable = "unavailable"

/**
 * Copies seven sections into the first entry whose type matches. Other fields, including
 * `receipt_type`, are kept. With no match nothing changes.
 */
fun ReceiptTemplateModel.setReceiptByType(type: String, receiptTemplate: ReceiptTemplate) {
    receipt_template_list.forEach { receipt ->
        if (receipt.receipt_type == type) {
            receipt.header = receiptTemplate.header
            receipt.basic_info = receiptTemplate.basic_info
            receipt.price_info = receiptTemplate.price_info
            receipt.product_info = receiptTemplate.product_info
            receipt.footer = receiptTemplate.footer
            receipt.divide_receipt_by_dishes = receiptTemplate.divide_receipt_by_dishes
            receipt.customer_info = receiptTemplate.customer_info
            // Non-local return out of the inline `forEach`, so a later entry with the same type is
            // never overwritten.
            return
        }
    }
}

/**
 * Returns the first entry with a matching type, or null when none matches.
 */
fun ReceiptTemplateModel.getReceiptByType(type: String): ReceiptTemplate? {
    receipt_template_list.forEach {
        if (it.receipt_type == type) return it
    }
    return null
}

// 清空所有未开启状态的文字和图片内容
fun ReceiptTemplate.clearTextOrImage() {
    header.status.run {
        // `!= true` treats both null and false as off, so the text is cleared in either case.
        if (getState(include_text) != true) {
            header.text_setting?.apply {
                text = ""
                split_line_below = false
                blank_line_above = 0
            }
        }
        if (getState(include_image) != true) {
            header.image_setting?.apply {
                split_line_below = false
                blank_line_above = 0
                base_64_image = ""
            }
        }
    }
    footer.status.run {
        if (getState(include_text) != true) {
            footer.text_setting?.apply {
                text = ""
                split_line_below = false
                blank_line_above = 0
            }
        }
        if (getState(include_image) != true) {
            footer.image_setting?.apply {
                split_line_below = false
                blank_line_above = 0
                base_64_image = ""
            }
        }
    }
}

// 检查已开启的图片或文字是否为空,返回为空的位置(1-4),都不为空时返回0
fun ReceiptTemplate.checkTextOrImageIsEmpty(): Int {
    // Checks run in the fixed order header image (1), header text (2), footer text (3), footer
    // image (4), and only the first empty slot is returned. For example, if header text and footer
    // image are both empty, the result is 2. A null setting counts as empty.
    if (header.status.getState(header.status.include_image) == true) {
        if (header.image_setting?.base_64_image.isNullOrEmpty()) {
            return 1
        }
    }
    if (header.status.getState(header.status.include_text) == true) {
        if (header.text_setting?.text.isNullOrEmpty()) {
            return 2
        }
    }
    if (footer.status.getState(footer.status.include_text) == true) {
        if (footer.text_setting?.text.isNullOrEmpty()) {
            return 3
        }
    }
    if (footer.status.getState(footer.status.include_image) == true) {
        if (footer.image_setting?.base_64_image.isNullOrEmpty()) {
            return 4
        }
    }
    return 0
}

/**
 * True as soon as any one of the six footer items is shown.
 */
fun FooterFlag.isNotEmpty(): Boolean {
    return isShow(include_order_id) ||
            isShow(include_order_time) ||
            isShow(include_order_source) ||
            isShow(include_print_time) ||
            isShow(include_image) ||
            isShow(include_text)
}

fun PriceInfoFlag.isNotEmpty(): Boolean {
    return isShow(include_product_amount) ||
            isShow(include_delivery_fee) ||
            isShow(include_extra_fee) ||
            isShow(include_total_amount) ||
            isShow(include_coupon) ||
            isShow(include_tax) ||
            isShow(include_packing_fee)
}
