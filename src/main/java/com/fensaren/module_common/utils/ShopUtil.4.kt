/*
 * Holds the shop's settings in one process-wide object and spreads them to the rest of the app.
 * saveShopSettings reads the cached full setting and splits it into narrower models. These are the
 * shop version, e-invoice, online-order status, shift, operate and payment models. It can also
 * persist the operate model to the cache store. updateLiveData then copies the current fields into
 * AttendanceStateStore and ResumeGate flows and calls notifyDataChanged, so it should run after
 * the fields it reads have been filled. The two mapping functions are pure string lookups that
 * share no state with the rest.
 */
package com.fensaren.module_common.utils

import attendance.AttendanceStateStore
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.change_schedule.model.GalneZaSettingModel
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.shop.model.CompanySettingModel
import com.fensaren.data.shop.model.EInvoiceSettingConfigurationModel
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.InvoicingInfoConfigurationModel
import com.fensaren.data.shop.model.InvoicingInfoConfigurationSupplierInfoModel
import com.fensaren.data.shop.model.OnlineOrderStatusSettingModel
import com.fensaren.data.shop.model.OrderSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.PinLoginSupportModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.model.SmsSettingModel
import com.fensaren.data.shop.model.UploadBusinessDataSettingModel
import com.fensaren.data.shop.model.enableCheckoutTwilioSms
import com.fensaren.data.shop.model.enableRefundTwilioSms
import com.fensaren.data.utils.DataCacheUtil
import com.fensaren.project_common.cache.CacheKeys
import com.fensaren.project_common.cache.CacheStore
import extensions.asTrue
import kotlinx.coroutines.flow.MutableSharedFlow
import reporting.ErrorReporter
import resume.ResumeGate

object ShopUtil {
  @JvmField
  var shopModelItem: ShopModelItem? = null
  @JvmField
  var shopSetting: ShopSettingModel? = null
  @JvmField
  var paymentConfiguration: PaymentConfigurationModel? = null
  @JvmField
  var operateSetting: ShopOperateSettingModel? = null
  @JvmField
  var supplierManage: ShopSupplierManageModel? = null
  @JvmField
  var shiftSetting: ShiftSettingModel? = null
  @JvmField
  var eInvoiceSetting: EInvoiceSettingModel? = null
  @JvmField
  var shopOrgSetting: ShopOrgSettingModel? = null
  @JvmField
  var attendanceSetting: AttendanceComprehensiveSettingModel? = null
  @JvmField
  var shopVersion: ShopVersionModel? = null

  @JvmField
  var pinLoginSupport: PinLoginSupportModel? = null

  @JvmField
  var onlineOrderStatusSetting: OnlineOrderStatusSettingModel? = null
  @JvmField
  var smsSetting: SmsSettingModel? = null

  /**
   * 小票打印-模板配置数据
   */
  @JvmField
  var receiptTemplate: ReceiptTemplateModel? = null
  @JvmField
  var shopFullSetting: ShopFullSettingModel? = null
  @JvmField
  var companySetting: CompanySettingModel? = null
  @JvmField
  var cachedList: List<*>? = null
  /**
   * Built with the default arguments, so there is no replay and no extra buffer. An emission with
   * no active collector is dropped, and later collectors never see earlier events.
   */
  @JvmField
  val eventFlow = MutableSharedFlow<Any>()

  /**
   * 保存客户设置
   */
  private suspend fun saveShopSettings(needSaveCache: Boolean) {
    // When no full setting is held, nothing is touched. Every section below is assigned only when
    // its source is non-null, so a missing section leaves the value from an earlier run in place.
    val shopFullSetting = shopFullSetting ?: return

    shopFullSetting.shop_version_setting?.let {
      shopVersion = toShopVersionModel(it)
    }

    // Read once and reused for both the e-invoice split and the operate-setting rebuild below.
    val operateSettingModel = shopFullSetting.operate_setting
    // Nested sub-configurations that are absent become null in the new model, while the model
    // itself is still replaced.
    operateSettingModel?.e_invoice_setting?.let { eInvoice ->
      eInvoiceSetting = EInvoiceSettingModel(
        eInvoice.platform,
        eInvoice.invoicing_configuration?.let {
          EInvoiceSettingConfigurationModel(
            it.enable,
            it.qr_code_invoicing,
            it.self_service_invoicing,
            it.support_invoicing_for_delivery_platform_order
          )
        }, eInvoice.invoicing_info_configuration?.let {
          InvoicingInfoConfigurationModel(
            it.supplier_info?.let {
              InvoicingInfoConfigurationSupplierInfoModel(
                it.name
              )
            }
          )
        }
      )
    }

    shopFullSetting.online_order_status_setting?.let {
      onlineOrderStatusSetting = OnlineOrderStatusSettingModel(
        it.is_auto_accept_online_order,
        it.new_order_strongly_notify_status
      )
    }

    shopFullSetting.shift_setting?.let { shift ->
      shiftSetting = ShiftSettingModel(
        shift.is_hide_amount_in_cash_box,
        shift.shop_id,
        shift.regular_settlement_setting?.let {
          GalneZaSettingModel(
            it.is_open,
            it.maximum_settlement_period
          )
        },
        shift.is_all_employees_use_same_shift,
        shift.is_hide_sensitive_info,
        shift.is_cc_tips_from_cash_drawer,
        shift.cash_register_counting
      )
    }

    // The string fields fall back to "" and the order flags to false. Consumers therefore see, for
    // example, business_status as "" rather than null when the server omits it.
    if (operateSettingModel != null) {
      operateSetting = ShopOperateSettingModel(
        operateSettingModel.business_status ?: "",
        operateSettingModel.shift_feature_status ?: "",
        operateSettingModel.feature_setting?.let { toFeatureSettingModel(it) },
        operateSettingModel.order_setting?.let {
          OrderSettingModel(
            it.order_by_seat ?: false,
            it.order_by_guest ?: false, it.requires_guest_count ?: false
          )
        },
        operateSettingModel.upload_business_data_setting?.let {
          UploadBusinessDataSettingModel(
            it.host,
            it.is_upload_business_data,
            it.merchant_id,
            it.port,
            it.username,
            it.password
          )
        },
        operateSettingModel.order_status_flow_setting,
        operateSettingModel.inventory_link_status ?: "",
        operateSettingModel.order_attribution_setting,
        operateSettingModel.order_type_setting
      )

      // Persisting happens only on request and always follows the in-memory update, so a failed
      // save never rolls back operateSetting.
      if (needSaveCache) {
        val key = "cache_module_setting"
        try {
          // The model built just above is serialized, not the raw operate_setting.
          val json = GsonUtils.toJson(operateSetting)
          CacheStore.save(Utils.getApp(), key, json)
        } catch (t: Exception) {
          // Only failures for module-level keys are reported
          if (CacheKeys.getModuleKeys().contains(key)) {
            ErrorReporter.AnalyticsLogEntry.report(
              event = "Exception",
              props = mapOf(
                "func" to "saveModel",
                "key" to key,
                "errName" to t::class.java.simpleName,
                "errMsg" to t.message,
                "stackTrace" to ErrorReporter.AnalyticsLogEntry.stackTrace()
              )
            )
          }
        }
      }
    }

    // Payment is split last, and it does not depend on operate_setting being present.
    shopFullSetting.payment_setting?.let {
      paymentConfiguration = toPaymentConfigurationModel(it)
    }

  }

  /**
   * Groups source platforms into three channels. For example, "kiosk" gives "dine_in" and "h5"
   * gives "online". Any unlisted value, including a different letter case, gives "".
   */
  fun mapPlatformToOrderChannel(platform: String): String {
    return when (platform) {
      "merchant" -> "dine_in"
      "e-menu" -> "dine_in"
      "kiosk" -> "dine_in"
      "online_ordering" -> "online"
      "h5" -> "online"
      "applet" -> "online"
      "thirdparty_sync" -> "platform"
      "manual" -> "platform"

      else -> ""
    }
  }

  /**
   * Groups order actions into four types. For example, "unrelated_refund" gives "refund" and
   * "cancel_product" gives "food_back". Unknown actions give "".
   */
  fun mapOrderActionToType(action: String): String {
    return when (action) {
      "new_order_manual_confirm" -> "order_confirm"
      "new_order_auto_confirm" -> "order_confirm"
      "new_order_confirm" -> "order_confirm"
      "accept_online_order" -> "order_confirm"
      "thirdparty_new_order" -> "order_confirm"
      "thirdparty_new_order_input" -> "order_confirm"
      "refund" -> "refund"
      "unrelated_refund" -> "refund"
      "cancel_product" -> "food_back"
      "checkout" -> "checkout"
      else -> ""
    }
  }

  fun updateLiveData() {
    val asf = AttendanceStateStore

    asf.shiftSettingFlow.value = shiftSetting
    asf.attendanceSettingFlow.value = attendanceSetting
    asf.operateSettingFlow.value = operateSetting
    // True only for the exact string "activated". A null operateSetting, or the "" default from
    // saveShopSettings, yields false.
    asf.shiftFeatureActivatedFlow.value = operateSetting?.shift_feature_status == "activated"
    asf.setCheckoutSmsEnabled((smsSetting?.enableCheckoutTwilioSms()).asTrue)
    asf.setRefundSmsEnabled((smsSetting?.enableRefundTwilioSms()).asTrue)

    // Compared with true, so a missing pinLoginSupport or a null is_support counts as disabled.
    // The same value feeds both stores.
    val pinLoginEnable = pinLoginSupport?.is_support == true
    asf.pinLoginEnabledFlow.value = pinLoginEnable

    val rg = ResumeGate
    rg.pinLoginEnabledFlow.value = pinLoginEnable

    // This read is done only after every AttendanceStateStore flow above has been assigned in this
    // call.
    rg.storeStateFlow.value = asf.currentState()

    rg.giftCardOpenFlow.value = companySetting?.gift_card_setting?.is_open == true
    rg.barTabOpenFlow.value = DataCacheUtil.getBarTabSetting()?.is_open == true
    // Compared with true, so a null result counts as not activated.
    rg.monthlyCardActivatedFlow.value = DataCacheUtil.getActivatedMonthlyCardListSetting() == true
    // Called after every flow has been set, so anything it triggers sees this call's values.
    notifyDataChanged()
  }

  /**
   * Returns an empty list when any link in the chain is null, so callers never need a null check.
   */
  fun getEmailSuffixes(): List<String> {
    return shopFullSetting?.operate_setting?.email_receipt_setting?.quickly_enter_email_suffix
      ?: emptyList()
  }
}
