/*
 * Keeps shop-wide settings in one singleton and applies them to money formatting, e-invoice lookup
 * and receipt template setup. applyCurrencyFormatting copies currency and tip values from the
 * payment configuration into PriceFormatter, then passes PriceFormatter's values on to
 * CurrencyFormatter, so both formatters end up with the same settings. loadEInvoiceSetting and
 * initReceiptTemplates each read and update their own cached field. The nested exception carries
 * the repositories and ids of a failed configuration load, along with the names of the calls that
 * failed.
 */
package com.fensaren.module_common.utils

import com.fensaren.data.change_schedule.model.AttendanceComprehensiveSettingModel
import com.fensaren.data.change_schedule.model.ShiftSettingModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.inventory.repository.InventoryRepository
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.repository.PrinterTemplateCache
import com.fensaren.data.shop.model.EInvoiceSettingModel
import com.fensaren.data.shop.model.PaymentConfigurationModel
import com.fensaren.data.shop.model.ShopFullSettingModel
import com.fensaren.data.shop.model.ShopModelItem
import com.fensaren.data.shop.model.ShopOrgSettingModel
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.data.shop.model.ShopSupplierManageModel
import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.project_common.utils.CurrencyFormatter
import ext.orFalse
import store.ReceiptTemplateStore
import templates.DefaultReceiptTemplates
import user.OperatorIdProvider

object ShopUtil {

    private var shopModelItem: ShopModelItem? = null

    private var shopSetting: ShopSettingModel? = null

    private var paymentConfiguration: PaymentConfigurationModel? = null

    private var supplierManage: ShopSupplierManageModel? = null

    private var shiftSetting: ShiftSettingModel? = null

    private var eInvoiceSetting: EInvoiceSettingModel? = null

    private var shopOrgSetting: ShopOrgSettingModel? = null

    private var attendanceSetting: AttendanceComprehensiveSettingModel? = null

    private var shopVersion: ShopVersionModel? = null

    /**
     * Read by initReceiptTemplates; when set, it replaces whatever template model is stored
     * locally.
     */
    private var receiptTemplate:ReceiptTemplateModel? = null

    private var shopFullSetting: ShopFullSettingModel? = null

    /**
     * 根据支付配置，初始化 PriceFormatter 的币种、小数位数、分隔符和小费信息
     */
    fun applyCurrencyFormatting() {
        // The payment configuration must be set before this runs; otherwise currency is null and
        // the country-based branch is taken.
        val c = paymentConfiguration?.currency_setting
        if (c != null && c.currency != null) {
            PriceFormatter.apply {
                currencySymbol = paymentConfiguration?.currency_setting?.currency.orEmpty()
                // Null settings fall back to two decimal places and a storage exponent of two.
                decimalDigits = paymentConfiguration?.currency_setting?.decimal_places ?: 2
                amountDigits = paymentConfiguration?.currency_setting?.amount_storage_accuracy_exponent ?: 2
                decimalSeparator = paymentConfiguration?.currency_setting?.decimal_separator ?: "."
                groupingSeparator = paymentConfiguration?.currency_setting?.thousand_separator ?: ","
                // 配置为空字符串时回退到默认分隔符
                if (groupingSeparator.isEmpty()) {
                    groupingSeparator = ","
                }
                if (decimalSeparator.isEmpty()) {
                    decimalSeparator = "."
                }
                // A missing tips block counts as disabled and leaves an empty list of ratios.
                isEnabled = paymentConfiguration?.tips?.enable.orFalse()
                options = paymentConfiguration?.tips?.ratios?.map { it.ratio } ?: emptyList()
            }
            // Calling first() on the separators is safe here because the checks above replace
            // empty strings. The tip flag and ratios are passed only in this branch.
            CurrencyFormatter.configure(
                PriceFormatter.currencySymbol,
                PriceFormatter.decimalSeparator.first(),
                PriceFormatter.groupingSeparator.first(),
                PriceFormatter.decimalDigits,
                PriceFormatter.amountDigits,
                PriceFormatter.isEnabled,
                PriceFormatter.options
            )
        } else {
            // Without a configured currency, the country defaults are written into PriceFormatter
            // first, and only the formatting fields are forwarded, not the tip settings.
            configureCurrencyByCountry()
            CurrencyFormatter.configure(
                PriceFormatter.currencySymbol,
                PriceFormatter.decimalSeparator.first(),
                PriceFormatter.groupingSeparator.first(),
                PriceFormatter.decimalDigits,
                PriceFormatter.amountDigits
            )
        }
    }

    suspend fun loadEInvoiceSetting(
        repository: ShopRepository,
        useCache: Boolean = false,
        shopId: String? = null
    ): EInvoiceSettingModel? {
        // A cached value is returned without a request only when the caller asks for the cache;
        // useCache is also passed to the repository.
        if (useCache && eInvoiceSetting != null) return eInvoiceSetting

        val httpResult = repository.getEInvoiceSetting(
            shopId ?: getShopId2(repository),
            useCache
        )

        // A null result keeps the previous value. For example, if an earlier call stored model A
        // and this request yields null, A is returned; if nothing was ever loaded, null is
        // returned.
        if (httpResult != null) {
            eInvoiceSetting = httpResult
        }
        return eInvoiceSetting
    }

    /**
     * 初始化小票模板
     *
     * 先清理模板缓存；内存中已有模板时直接保存，否则在本地也没有时保存默认模板
     */
    suspend fun initReceiptTemplates(){
        // The cache is cleared on every path, including when neither branch below saves anything.
        PrinterTemplateCache.instance().clear()

        val template = receiptTemplate
        if (template != null) {
            ReceiptTemplateStore.saveTemplateModel(template)
            return
        }

        // 本地没有已保存的模板时，保存默认模板
        val localModel = ReceiptTemplateStore.loadTemplateModel()
        if (localModel == null) {
            // The eleven defaults are saved in order from template0 to template10 as one model,
            // and only when the store holds nothing, so a saved model is never overwritten here.
            val tempArr = arrayOf(
                DefaultReceiptTemplates.template0(),
                DefaultReceiptTemplates.template1(),
                DefaultReceiptTemplates.template2(),
                DefaultReceiptTemplates.template3(),
                DefaultReceiptTemplates.template4(),
                DefaultReceiptTemplates.template5(),
                DefaultReceiptTemplates.template6(),
                DefaultReceiptTemplates.template7(),
                DefaultReceiptTemplates.template8(),
                DefaultReceiptTemplates.template9(),
                DefaultReceiptTemplates.template10()
            )
            ReceiptTemplateStore.saveTemplateModel(ReceiptTemplateModel(tempArr.toList()))
        }
    }

    /**
     * 加载配置数据失败时抛出的异常
     *
     * 携带重试所需的仓库与参数，以及获取失败的接口列表。
     */
    class LoadConfigFailedWithRetryOptionException(
        val shopRepository: ShopRepository,
        val userRepository: OperatorIdProvider,
        val crmRepository: CRMRepository,
        val tableRepository: TableRepository,
        val dishRepository: DishRepository,
        val cloudPrinterRepository: CloudPrinterRepository,
        val printerRepository: PrinterRepository,
        val inventoryRepository: InventoryRepository,
        val shopId: String,
        val supplierId: String,
        val allowFallbackCache: Boolean,
        val onProgress: ((completed: Int, total: Int) -> Unit)?,
        val failedApis: List<String> = emptyList(),
        val useCacheAvailable: Boolean = true
    ) : Exception("Load config data failed: ${failedApis.joinToString(", ")}")

}
