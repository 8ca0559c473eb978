/*
 * The parts of OperateSetting (the shop's operate_setting as the server sends it). Parts that no
 * screen reads have no members; Gson skips their content.
 */
package com.fensaren.data.shop.model

class BillSetting

class BirSetting

class CallNumberSetting

class EmailSetting

class KioskSetting

class MealNumberSetting

class MenuSetting

class MealPrepareSetting

class StyleSetting

class TwilioSetting

class WhatsAppSetting

/**
 * The shop's printing options (print_setting); no screen reads its content.
 */
class PrintSetting

/**
 * E-mailed receipts: whether they are on and the e-mail suffixes offered for quick entry.
 */
data class EmailReceiptSetting(
    val enable: Boolean? = null,
    val quickly_enter_email_suffix: List<String>? = null,
)

/**
 * Order options as the server sends them.
 */
data class OrderSetting(
    val order_by_seat: Boolean? = null,
    val order_by_guest: Boolean? = null,
    val requires_guest_count: Boolean? = null,
    val cloudy_settings: CloudySettingsModel? = null,
)

/**
 * Business-data upload as the server sends it.
 */
data class OperateSettingUploadBusinessDataSetting(
    val host: String? = null,
    val is_upload_business_data: Boolean? = null,
    val merchant_id: String? = null,
    val port: Int? = null,
    val username: String? = null,
    val password: String? = null,
)

/**
 * E-invoicing as the server sends it.
 */
data class EInvoiceSetting(
    val platform: String? = null,
    val invoicing_configuration: EInvoiceSettingConfigurationModel? = null,
    val invoicing_info_configuration: InvoicingInfoConfigurationModel? = null,
)
