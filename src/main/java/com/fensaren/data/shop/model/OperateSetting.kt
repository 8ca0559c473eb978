/*
 * Holds a shop's operating configuration as one immutable value, pairing nested setting objects
 * such as billing, printing, kiosk, ordering and messaging with plain status strings and a list of
 * supported order types. Every field is nullable, so any group can be absent and callers must
 * handle null before reading it.
 */
package com.fensaren.data.shop.model

/**
 * Only auto_lock_screen_setting has a default, so each other argument must be given explicitly
 * when constructing; copy() changes single settings while keeping the rest.
 */
data class OperateSetting(
    val bill_setting: BillSetting?,
    val bir_setting: BirSetting?,
    val business_status: String?,
    val call_number_setting: CallNumberSetting?,
    val comment_status: String?,
    val country: String?,
    val e_invoice_setting: EInvoiceSetting?,
    val email_receipt_setting: EmailReceiptSetting?,
    val email_setting: EmailSetting?,
    val feature_setting: FeatureSetting?,
    val inventory_frozen_status: String?,
    val inventory_link_status: String?,
    val kiosk_setting: KioskSetting?,
    val meal_number_setting: MealNumberSetting?,
    val menu_setting: MenuSetting?,
    val order_setting: OrderSetting?,
    val order_status_flow_setting: OrderStatusFlowSettingModel?,
    val order_attribution_setting: OrderAttributionSettingModel?,
    val order_type_setting: OrderTypeSettingListModel?,
    val ordering_status: String?,
    val pay_at_cashier_status: String?,
    val print_setting: PrintSetting?,
    val promo_code_status: String?,
    val self_delivery_meal_prepare_setting: MealPrepareSetting?,
    val self_pickup_meal_prepare_setting: MealPrepareSetting?,
    val service_method: String?,
    val service_type: String?,
    val shift_feature_status: String?,
    val shop_id: String?,
    val style_setting: StyleSetting?,
    val sub_order_confirm_mode: String?,
    val support_order_types: List<String>?,
    val takeaway_status: String?,
    val twilio_setting: TwilioSetting?,
    val upload_business_data_setting: OperateSettingUploadBusinessDataSetting?,
    val whats_app_setting: WhatsAppSetting?,
    val auto_lock_screen_setting: AutoLockScreenSetting? = null,
)
