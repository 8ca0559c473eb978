/*
 * The shop's receipt templates as the server stores them (`store_receipts_template_setting`): one
 * ReceiptTemplate per receipt type, each made of sections whose `status` holds one switch per
 * printed item. A switch is one of the `print_template_setting_status_*` strings; unassigned
 * switches are off.
 */
package com.fensaren.data.printer.model

data class ReceiptTemplateModel(
    var receipt_template_list: List<ReceiptTemplate> = emptyList(),
)

data class ReceiptTemplate(
    var receipt_type: String = "",
    var header: HeaderInfo = HeaderInfo(),
    var basic_info: BasicInfo = BasicInfo(),
    var product_info: ProductInfo = ProductInfo(),
    var price_info: PriceInfo = PriceInfo(),
    var footer: FooterInfo = FooterInfo(),
    var customer_info: CustomerInfo = CustomerInfo(),
    var divide_receipt_by_dishes: String? = null,
)

/**
 * Reads a switch: "on" and "read_only" are shown, "off" is not, any other value (such as
 * "unavailable") has no state.
 */
open class TemplateStatusFlag {
    fun getState(status: String): Boolean? {
        return when (status) {
            print_template_setting_status_on, print_template_setting_status_read_only -> true
            print_template_setting_status_off -> false
            else -> null
        }
    }

    fun isShow(status: String): Boolean {
        return getState(status) == true
    }
}

data class ImageSetting(
    var blank_line_above: Int = 0,
    var split_line_below: Boolean = false,
    var base_64_image: String = "",
)

data class HeaderInfo(
    var status: HeaderFlag = HeaderFlag(),
    var text_setting: TextSetting? = null,
    var image_setting: ImageSetting? = null,
)

data class HeaderFlag(
    var include_image: String = print_template_setting_status_off,
    var include_text: String = print_template_setting_status_off,
    var include_store_name: String = print_template_setting_status_off,
    var include_receipt_name: String = print_template_setting_status_off,
) : TemplateStatusFlag()

data class BasicInfo(
    var status: BasicInfoFlag = BasicInfoFlag(),
)

data class BasicInfoFlag(
    var include_table: String = print_template_setting_status_off,
    var include_meal_number: String = print_template_setting_status_off,
    var include_order_type: String = print_template_setting_status_off,
    var include_order_platform: String = print_template_setting_status_off,
    var include_delivery_method: String = print_template_setting_status_off,
    var include_note: String = print_template_setting_status_off,
    var include_schedule: String = print_template_setting_status_off,
    var include_tableware_requirement: String = print_template_setting_status_off,
    var include_customer_info: String = print_template_setting_status_off,
    var include_address: String = print_template_setting_status_off,
    var include_contactless: String = print_template_setting_status_off,
) : TemplateStatusFlag()

data class ProductInfo(
    var status: ProductInfoFlag = ProductInfoFlag(),
)

data class ProductInfoFlag(
    var include_product_name: String = print_template_setting_status_off,
    var include_extra_options: String = print_template_setting_status_off,
    var include_extra_needing: String = print_template_setting_status_off,
    var include_product_qty: String = print_template_setting_status_off,
    var include_needing_qty: String = print_template_setting_status_off,
    var include_product_subtotal: String = print_template_setting_status_off,
    var include_needing_subtotal: String = print_template_setting_status_off,
) : TemplateStatusFlag()

data class PriceInfo(
    var status: PriceInfoFlag = PriceInfoFlag(),
)

data class PriceInfoFlag(
    var include_product_amount: String = print_template_setting_status_off,
    var include_discount_amount: String = print_template_setting_status_off,
    var include_tax: String = print_template_setting_status_off,
    var include_extra_fee: String = print_template_setting_status_off,
    var include_packing_fee: String = print_template_setting_status_off,
    var include_delivery_fee: String = print_template_setting_status_off,
    var include_coupon: String = print_template_setting_status_off,
    var include_total_amount: String = print_template_setting_status_off,
    var include_payment_method: String = print_template_setting_status_off,
    var include_change: String = print_template_setting_status_off,
) : TemplateStatusFlag()

data class FooterInfo(
    var status: FooterFlag = FooterFlag(),
    var text_setting: TextSetting? = null,
    var image_setting: ImageSetting? = null,
)

data class FooterFlag(
    var include_order_id: String = print_template_setting_status_off,
    var include_third_party_order_id: String = print_template_setting_status_off,
    var include_order_source: String = print_template_setting_status_off,
    var include_order_time: String = print_template_setting_status_off,
    var include_print_time: String = print_template_setting_status_off,
    var include_text: String = print_template_setting_status_off,
    var include_image: String = print_template_setting_status_off,
) : TemplateStatusFlag()

data class CustomerInfo(
    var status: CustomerInfoFlag = CustomerInfoFlag(),
)

data class CustomerInfoFlag(
    var include_name: String = print_template_setting_status_off,
    var include_phone_number: String = print_template_setting_status_off,
) : TemplateStatusFlag()
