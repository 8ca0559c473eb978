/*
 * Caches the current shop's data in shared mutable fields and turns raw feature and payment
 * settings into model objects, with defaults filled in wherever a source value is missing.
 * getStoreCode fills shopModelItem from the repository on its first call and reuses it afterwards.
 * The two converters are pure mappings: they read only their receiver and never touch the cached
 * fields.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.shop.model.AdditionalCostsListModel
import com.fensaren.data.shop.model.AutomaticTippingModel
import com.fensaren.data.shop.model.CurrencySettingModel1
import com.fensaren.data.shop.model.DiscountOptionModel
import com.fensaren.data.shop.model.DualPriceModel
import com.fensaren.data.shop.model.DualPriceTypeModel
import com.fensaren.data.shop.model.FeatureSetting
import com.fensaren.data.shop.model.FeatureSettingModel
import com.fensaren.data.shop.model.PackageFeeModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.data.shop.model.PayChannelSubChargeModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PaymentServiceFeeModel
import com.fensaren.data.shop.model.PaymentSetting
import com.fensaren.data.shop.model.PaymentTaxModel
import com.fensaren.data.shop.model.QRCodeChannelModel
import com.fensaren.data.shop.model.RoundingSetting
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.data.shop.model.TableQRSettingModel
import com.fensaren.data.shop.model.TaxSettingModel
import com.fensaren.data.shop.model.TipsSettingModel
import com.fensaren.data.shop.model.TipsSettingRatioModel
import com.fensaren.data.shop.repository.ShopRepository

/**
 * Every field starts as null and is only set by outside assignment, except shopModelItem, which
 * getStoreCode also fills, so readers must handle null.
 */
object ShopUtil {
    // 店铺
    var shopModelItem = null as? ShopModelItem
    // 店铺设置
    var shopSetting = null as? ShopSettingModel
    // 供应商管理
    var supplierManage = null as? ShopSupplierManageModel
    // 短信设置
    var smsSetting = null as? SmsSettingModel
    // 小票模版
    var receiptTemplate = null as? ReceiptTemplateModel

    /**
     * Every missing flag becomes false except checkout_confirm, which defaults to true.
     * table_setting stays null when absent, and a present one with a null table_qr_code gets
     * false. caller_id is passed through unchanged.
     */
    fun FeatureSetting.toFeatureSettingModel(): FeatureSettingModel {
        return FeatureSettingModel(
            shift = shift ?: false,
            cash_drawer = cash_drawer ?: false,
            delivery_integration = this.delivery_integration ?: false,
            inventory = this.inventory ?: false,
            menu = this.menu ?: false,
            printer = this.printer ?: false,
            promotion_page = this.promotion_page ?: false,
            report = this.report ?: false,
            sales = this.sales ?: false,
            table = this.table ?: false,
            crm = this.crm ?: false,
            order_extra_option_modifier = this.order_extra_option_modifier ?: false,
            checkout_confirm = this.checkout_confirm ?: true,
            upload_print_log = this.upload_print_log ?: false,
            fare_v2 = this.fare_v2 ?: false,
            table_layout = this.table_layout ?: false,
            table_setting = this.table_setting?.let {TableQRSettingModel(table_qr_code = it.table_qr_code ?: false)},
            bill = this.bill ?: false,
            is_12_hour_schedule = this.is_12_hour_schedule ?: false,
            caller_id = this.caller_id
        )
    }
    /**
     * Lazy cache: the first call asks getShopInfo, and later calls return the stored item without
     * fetching again, even if the shop data has since changed. If getShopInfo returns null, the
     * next call fetches again.
     */
    suspend fun ShopRepository.getStoreCode(): String {
        if (ShopUtil.shopModelItem == null) {
            ShopUtil.shopModelItem = this.getShopInfo()
        }
        // Gives "" when either the cached item or its store_code is null, so callers cannot tell a
        // missing code from an empty one.
        return ShopUtil.shopModelItem?.store_code ?: ""
    }
    /**
     * Missing lists are handled unevenly. Additional costs and pay channels default to empty
     * mutable lists, and QR channels to an empty read-only list. Discount options and special
     * discounts stay null, and so do the nested package_fee, service_fee, tax_setting, tips and
     * dual_price objects. A missing rounding_setting is replaced by a default RoundingSetting().
     */
    fun PaymentSetting.toPaymentConfigurationModel(): PaymentConfigurationModel {
        // Currency values are read twice. They are mapped once into the flat currency1,
        // decimalPlaces and decimalSeparator fields, and again into currencySetting1, which also
        // carries the thousand separator and the still-nullable amount_storage_accuracy_exponent.
        // With no currency_setting, both get "", 0 and "".
        return PaymentConfigurationModel(
            additional_costs_list = this.additional_costs_list?.map {
                // A cost entry with no taken_type is treated as "order_amount_ratio", and a
                // missing value becomes "". order_types is copied into a new mutable list, or an
                // empty one.
                AdditionalCostsListModel(
                    name = it.name ?: "",
                    order_types = it.order_types?.toMutableList() ?: mutableListOf(),
                    taken_type = it.taken_type ?: "order_amount_ratio",
                    value = it.value ?: "",
                )
            }?.toMutableList() ?: mutableListOf(),
            currency1 = this.currency_setting?.currency ?: "",
            decimalPlaces = this.currency_setting?.decimal_places ?: 0,
            decimalSeparator = this.currency_setting?.decimal_separator ?: "",
            pay_channel_list = this.pay_channel_list?.map {
                // Missing ids, enums and names become "", and is_open becomes false. is_enum and
                // the four credit/debit flags keep their nullable source values. A surcharge is
                // built only when sub_charge exists.
                PayChannelListModel(
                    id = it.id ?: "",
                    enum = it.enum ?: "",
                    method_enum = it.method_enum ?: "",
                    is_enum = it.is_enum,
                    is_open = it.is_open ?: false,
                    name = it.name ?: "",
                    sub_charge = it.sub_charge?.let { itt ->
                        PayChannelSubChargeModel(
                            rate = itt.rate ?: "",
                            name = itt.name ?: ""
                        )
                    },
                    combined_credit_debit = it.combined_credit_debit,
                    separate_credit_debit = it.separate_credit_debit,
                    separate_credit = it.separate_credit,
                    separate_debit = it.separate_debit,
                )
            }?.toMutableList() ?: mutableListOf(),
            methodEnumList = this.payment_method ?: listOf(),
            qr_code_channel_list = this.qr_code_channel_list?.map {
                // Same defaults as pay channels: strings become "", is_open becomes false, and
                // is_enum is copied as is.
                QRCodeChannelModel(
                    enum = it.enum ?: "",
                    is_enum = it.is_enum,
                    is_open = it.is_open ?: false,
                    name = it.name ?: "",
                )
            } ?: listOf(),
            rounding_setting = this.rounding_setting ?: RoundingSetting(),
            discount_option_list = this.discount_option_list?.map {
                // Missing name, taken_type or value becomes "", so an entry with no value still
                // appears in the list.
                DiscountOptionModel(
                    name = it.name ?: "",
                    taken_type = it.taken_type ?: "",
                    value = it.value ?: "",
                )
            },
            currencySetting1 = CurrencySettingModel1(
                this.currency_setting?.currency ?: "",
                this.currency_setting?.decimal_places ?: 0,
                this.currency_setting?.decimal_separator ?: "",
                this.currency_setting?.thousand_separator ?: "",
                this.currency_setting?.amount_storage_accuracy_exponent,
            ),
            special_discount_setting_list = this.special_discount_setting_list?.map {
                // Each special discount keeps its position, with any missing name, type or value
                // replaced by "".
                SpecialDiscountSettingModel(
                    name = it.name ?: "",
                    type = it.type ?: "",
                    value = it.value ?: ""
                )
            },
            package_fee = this.package_fee?.let { PackageFeeModel(order_types = it.order_types, taken_type = it.taken_type, value = it.value) },
            service_fee = this.service_fee?.let { PaymentServiceFeeModel(is_taxable = it.is_taxable, order_types = it.order_types, taken_type = it.taken_type, value = it.value,) },
            tax_setting = this.tax_setting?.let {
                // Both inclusive and discount tax flags are copied without defaults. Each tax
                // keeps its name and rate unchanged, and taxes stays null when the source has
                // none.
                TaxSettingModel(
                    is_dishes_inclusive_tax = it.is_dishes_inclusive_tax,
                    is_tax_discounted = it.is_tax_discounted,
                    taxes = it.taxes?.map {Taxes -> PaymentTaxModel(name = Taxes.name, rate = Taxes.rate) }
                )
            },
            tips = this.tips?.let {
                // enable defaults to false, and ratio and text default to "". automatic_tipping is
                // copied field by field without defaults, and tips_entry_setting is passed
                // through.
                TipsSettingModel(
                    enable = it.enable ?: false,
                    ratios = it.ratios?.map { ratios -> TipsSettingRatioModel(
                        ratio = ratios.ratio ?: "",
                        text = ratios.text ?: ""
                        ) },
                    automatic_tipping = it.automatic_tipping?.let { tip ->
                        AutomaticTippingModel(
                            enable = tip.enable,
                            quorum = tip.quorum,
                            charging_method = tip.charging_method,
                            charging_value = tip.charging_value,
                        )
                    },
                    tips_entry_setting = it.tips_entry_setting
                )
            },
            dual_price = this.dual_price?.let {
                // The top-level dual-price fields are copied unchanged, including nulls. Only each
                // channel's id, name and price_type are forced to "" when missing.
                DualPriceModel(
                    enable = it.enable,
                    base_price_type = it.base_price_type,
                    card_price_surcharging = it.card_price_surcharging,
                    cash_price_discount = it.cash_price_discount,
                    apply_to = it.apply_to,
                    pay_channel_list = it.pay_channel_list?.map { pay -> DualPriceTypeModel(
                        id = pay.id ?: "",
                        name = pay.name ?: "",
                        price_type = pay.price_type ?: ""
                    ) },
                )
            },
        )
    }
}
