/*
 * Serves a web page's data and print requests through a ViewModel. Each print flow launches on
 * viewModelScope, calls the inherited executePrint for local printers, and records the outcome in
 * local flags through the callbacks it passes. Most flows then ask a repository to cloud print and
 * combine both outcomes into one success or failure callback. The printReports*, printShift* and
 * printTemporaryTableCode entry points fetch print content first and then end by setting
 * loadingState or showing a toast. shopIdState is written by requestData and read by
 * checkShopChanged, so change detection depends on requestData having run earlier.
 */
package com.fensaren.module_webview.view_model

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.print3.ReportPrintTemplate
import app.print.report.PrinterSyncRunner
import com.fensaren.data.printer.template.NewReportPrintTemplateV3
import app.print.report.ReportV4ModelBuilder
import app.print.report.ReportV4Printer
import app.print.report.GalneZaPrinter
import app.print.report.ShiftReceiptBuilder
import login.LoginService
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.cash_box.repository.CashBoxRepository
import com.fensaren.data.change_schedule.model.ShiftPrintContentModel
import com.fensaren.data.change_schedule.model.GalneZaPrintContentModel
import com.fensaren.data.change_schedule.repository.ChangeScheduleRepository
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.report.model.ReportPrintDataV3Model
import com.fensaren.data.report.model.ReportPrintDataV4Model
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.uni_app.view_model.DataProtocolViewModel
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_webview.R
import com.fensaren.module_webview.view_model.BitmapShiftPrinter
import app.utils.LocaleUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.print.PrintLineFactory
import user.UserRepository
import com.fensaren.module_webview.view_model.ProtocolResult
import app.utils.LocalDataCleaner
import app.common.util.ToastUtil

/**
 * Extends DataProtocolViewModel, which holds the operator, shop and printer repositories used here
 * as shopRepository and printerRepository; the remaining repositories are used only by the print,
 * reset and table code flows below.
 */
class CommonWebViewViewModel(
    userRepository: UserRepository,
    shopRepository: ShopRepository,
    printerRepository: PrinterRepository,
    internal val cashBoxRepository: CashBoxRepository,
    internal val reportRepository: ReportRepository,
    internal val changeScheduleRepository: ChangeScheduleRepository,
    internal val cloudPrinterRepository: CloudPrinterRepository,
    internal val tableRepository: TableRepository,
    private var loginService: LoginService,
) : DataProtocolViewModel(userRepository, shopRepository, printerRepository) {
    
    /**
     * Holds a one-shot result callback: setCallback stores it, and deliverResult invokes it once
     * and then clears it.
     */
    private var callback: ((String) -> Unit)? = null

    /**
     * Starts false and is only ever set to true here, by print flows that end on their success
     * branch and by fetch flows whose content came back null.
     */
    val loadingState = mutableStateOf(false)

    // 缓存当前商铺ID，用于检测商铺切换
    internal val shopIdState = mutableStateOf("")
    
    /**
     * Replaces any earlier callback that has not yet been delivered; passing null cancels a
     * pending delivery.
     */
    fun setCallback(cb: ((String) -> Unit)?) {
        callback = cb
    }
    
    /**
     * 统一的结果回调分发方法
     * 
     * @param code 错误码
     * @param msg 错误信息
     * @param data 返回的数据
     */
    fun deliverResult(code: Int = 0, msg: String = "", data: Map<String, Any>? = null) {
        // The code, msg and data are packed into a single string by ProtocolResult.create; if no
        // callback is set, nothing is built or sent.
        callback?.invoke(ProtocolResult.create(code = code, msg = msg, data = data))
        // After this, a second deliverResult call does nothing until setCallback is called again.
        callback = null // 重置回调，避免重复调用
    }

    /**
     * 请求数据
     * 每次调用都重新获取最新数据
     */
    fun requestData(callback: (String) -> Unit) {
        // The shop ID is cached before the protocol data is built, so a later checkShopChanged
        // compares against the shop this response was built for.
        viewModelScope.launch {
            // 更新缓存的商铺ID（用于后续检测切换）
            shopIdState.value = ShopUtil.getShopId(shopRepository)
            
            // 获取商铺相关的必要数据
            val data = getProtocolData()
            
            val response = ProtocolResult.create(
                data = data
            )
            // This invokes the callback parameter, not the stored callback field, so a pending
            // deliverResult callback is neither used nor cleared.
            callback.invoke(response)
        }
    }
    
    /**
     * 检查商铺是否切换
     * 每次调用都重新获取最新商铺ID，直接对比判断
     */
    fun checkShopChanged(callback: (Boolean) -> Unit) {
        // Reads the cached ID before fetching the current one; until requestData has run, the
        // comparison is made against the value set at construction.
        viewModelScope.launch {
            val cachedShopId = shopIdState.value
            val currentShopId = ShopUtil.getShopId(shopRepository)
            
            // 对比缓存的商铺ID和当前商铺ID
            val isChanged = (cachedShopId != currentShopId)
            
            callback.invoke(isChanged)
        }
    }

    /**
     * 判断当前语言是否为希伯来语
     * 语言代码以 iw 开头时返回 true，读取语言失败时也返回 true
     */
    private fun isHebrewLocale(): Boolean {
        // Any exception thrown while reading the language falls into the catch block below.
        return try {
            val language = if (LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language
            } else {
                LanguageUtils.getAppContextLanguage().language
            }
            // For example, a language of "iw" gives true, and "en" gives false.
            language.lowercase().startsWith("iw")
        } catch (e: Exception) {
            true
        }
    }

    /**
     * 判断打印机当前是否应以 bitmap 方式打印
     *
     * 规则：
     * - printer_brand == universal 且语言为希伯来语 → bitmap
     * - printer_mode == bitmap → bitmap
     */
    private fun needsBitmapPrint(printerEntity: PrinterEntity): Boolean {
        // The brand check comes first, so the locale is read only for universal printers. Example:
        // brand universal, mode text, Hebrew locale gives true; any brand with mode bitmap gives
        // true whatever the language.
        return (printerEntity.printer_brand == "universal" && isHebrewLocale()) ||
               printerEntity.printer_mode == "bitmap"
    }

    /**
     * 打印交班结算单（本地打印 + 云打印）
     */
    fun printGalneZa(
        shopIdValue: String,
        galneZaId: String,
        isBrief: Boolean,
        printContentModel: GalneZaPrintContentModel,
        currencyDescriptor: Boolean,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        // Local printing runs first, and cloud printing follows once executePrint has returned;
        // the flags below are read only after both steps.
        viewModelScope.launch {
            // 标记本地打印与云打印的执行状态
            var printExecuted = false
            var printFailed = false
            var shouldCloseAsPrinting = false
            var evlaTraExecuted = false

            // 调用通用打印方法，传入打印动作
            executePrint(
                shopIdValue,
                "report",
                "report",
                onSuccess = { printExecuted = true },
                onFailure = { printFailed = true },
                onPrinterReady = { printerEntityInstance -> if (needsBitmapPrint(printerEntityInstance)) {
                    // Both the bitmap and the text branches receive the same model, serial number,
                    // printer entity and currency flag; only the rendering path differs.
                    BitmapShiftPrinter.printGalneZaAsBitmap(
                        printContentModel,
                        printerEntityInstance.sn,
                        printerEntityInstance,
                        currencyDescriptor
                    )
                } else {
                        PrinterSyncRunner.printRows(
                            printerEntityInstance,
                            GalneZaPrinter.buildRows(printContentModel, includeFunding = currencyDescriptor)
                        )
                    } }
            )

            // 调用云打印接口
            val result = withContext(Dispatchers.IO) {
                // The cloud request is sent whatever the local result was, and it runs on the IO
                // dispatcher so the network call stays off the main thread.
                changeScheduleRepository.evlaTraGalneZa(
                    shopIdValue,
                    galneZaId,
                    isBrief
                )
            }

            if (result.isSuccess) {
                evlaTraExecuted = true

                ToastUtil.showPlainRes(R.string.printer_printing)
            }

            // The result is null on success, so on success both error checks below are false.
            val throwable = result.exceptionOrNull()
            val isOfflineError = throwable is EvlaTraOffline
            val shouldDirectCloseFallback = throwable is EvlaTraNotBind || isOfflineError

            // Example: local print succeeded and the cloud reports not bound gives success. Local
            // failed and the cloud is offline gives success. Local and cloud both succeeded
            // matches neither branch, so onFailure runs.
            if (printExecuted && shouldDirectCloseFallback) {
                shouldCloseAsPrinting = true
            } else if (!printExecuted && (printFailed || isOfflineError) && !evlaTraExecuted) {
                shouldCloseAsPrinting = true
            }

            if (shouldCloseAsPrinting) {
                onSuccess.invoke()
            } else {
                onFailure.invoke()
            }

        }

    }

    /**
     * 打印报表（本地打印 + 云打印）
     */
    fun printReportV3(
        shopIdValue: String,
        evlaTraShopId: String,
        shopName: String,
        startTime: Long,
        endTime: Long,
        reportModel: ReportPrintDataV3Model,
        reportPrinterActions: List<String>,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {

        viewModelScope.launch {
            // 标记本地打印与云打印的执行状态
            var printExecuted = false
            var printFailed = false
            var shouldCloseAsPrinting = false
            var evlaTraExecuted = false

            // The currency comes from the current shop in ShopUtil, not from shopIdValue. A failed
            // lookup or a null status yields an empty string through orEmpty.
            val currency = printerRepository.getCustomCurrencySymbol(ShopUtil.getShopId(shopRepository))
                .getOrNull()?.getCurrencyByStatus()
                .orEmpty()

            // 调用通用打印方法，传入打印动作
            executePrint(
                evlaTraShopId,
                "report",
                "report",
                onSuccess = { printExecuted = true },
                onFailure = { printFailed = true },
                onPrinterReady = { printerEntityInstance ->
                    if (needsBitmapPrint(printerEntityInstance)) {
                        // The V3 report drawn as a picture (ReportPrintTemplate) or as text
                        // (NewReportPrintTemplateV3); both lay out fees by the shop's fee version.
                        ReportPrintTemplate.printReport(
                            printerEntityInstance,
                            shopName,
                            startTime,
                            endTime,
                            reportModel,
                            reportPrinterActions,
                            currency,
                            ShopUtil.isFareV2Enabled()
                        )
                    } else {
                        NewReportPrintTemplateV3.printReport(
                            printerEntityInstance,
                            shopName,
                            startTime,
                            endTime,
                            reportModel,
                            reportPrinterActions,
                            currency,
                            ShopUtil.isFareV2Enabled()
                        )
                    }
                }
            )

            // 调用云打印接口
            val result = withContext(Dispatchers.IO) {
                // This repository signals failures with CloudPrinterOfflineException and
                // CloudPrinterEmptyException, which play the roles that EvlaTraOffline and
                // EvlaTraNotBind play in the shift flows.
                cloudPrinterRepository.newPrintReport(
                    shopIdValue,
                    startTime,
                    endTime,
                    LocaleUtil.getCurrentLanguage(),
                    reportPrinterActions,
                    true
                )
            }

            if (result.isSuccess) {
                evlaTraExecuted = true
                ToastUtil.showPlainRes(R.string.printer_printing)
            }

            val throwable = result.exceptionOrNull()
            val isOfflineError = throwable is CloudPrinterOfflineException
            val shouldDirectCloseFallback = throwable is CloudPrinterEmptyException || isOfflineError

            // Same decision table as printGalneZa, with the empty-printer exception taking
            // the place of not-bound.
            if (printExecuted && shouldDirectCloseFallback) {
                shouldCloseAsPrinting = true
            } else if (!printExecuted && (printFailed || isOfflineError) && !evlaTraExecuted) {
                shouldCloseAsPrinting = true
            }

            if (shouldCloseAsPrinting) {
                onSuccess.invoke()
            } else {
                onFailure.invoke()
            }

        }
    }

    /**
     * 打印交班报表（本地打印 + 云打印）
     */
    fun printShiftContent(
        shopIdValue: String,
        shiftId: String,
        shiftPrintContentModel: ShiftPrintContentModel,
        reportPrinterActions: List<String>,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {

        viewModelScope.launch {
            // 标记本地打印与云打印的执行状态
            var printExecuted = false
            var printFailed = false
            var shouldCloseAsPrinting = false
            var evlaTraExecuted = false

            // 调用通用打印方法，传入打印动作
            executePrint(
                shopIdValue,
                "report",
                "report",
                onSuccess = { printExecuted = true },
                onFailure = { printFailed = true },
                onPrinterReady = { printerEntityInstance -> if (needsBitmapPrint(printerEntityInstance)) {
                    // Unlike the settlement print, this path passes no currency flag; the printers
                    // get only the model, serial number and entity.
                    BitmapShiftPrinter.printShiftAsBitmap(shiftPrintContentModel, printerEntityInstance.sn, printerEntityInstance)
                } else {
                        PrinterSyncRunner.printRows(printerEntityInstance, ShiftReceiptBuilder.buildReceiptRows(shiftPrintContentModel))
                    } }
            )

            // 调用云打印接口
            val result = withContext(Dispatchers.IO) {
                // The cloud request forwards reportPrinterActions, while the local print above
                // receives no action list.
                changeScheduleRepository.evlaTraShiftDetail(
                    shopIdValue,
                    shiftId,
                    reportPrinterActions
                )
            }

            if (result.isSuccess) {
                evlaTraExecuted = true
                ToastUtil.showPlainRes(R.string.printer_printing)
            }

            val throwable = result.exceptionOrNull()
            val isOfflineError = throwable is EvlaTraOffline
            val shouldDirectCloseFallback = throwable is EvlaTraNotBind || isOfflineError


            // Same decision table as printGalneZa; only the cloud call differs.
            if (printExecuted && shouldDirectCloseFallback) {
                shouldCloseAsPrinting = true
            } else if (!printExecuted && (printFailed || isOfflineError) && !evlaTraExecuted) {
                shouldCloseAsPrinting = true
            }

            if (shouldCloseAsPrinting) {
                onSuccess.invoke()
            } else {
                onFailure.invoke()
            }

        }
    }

    /**
     * The steps run in order: wipe local data, then resync the current shop's printers, then reset
     * its cash box. The shop ID is read twice, once for the printers and once for the cash box.
     */
    fun resetLocalData(context: Context) {
        // 销毁本地数据
        viewModelScope.launch {
            ToastUtil.showLoading()
            LocalDataCleaner.clear(context)

            val printerEntityList = printerRepository.getPrinters(ShopUtil.getShopId(shopRepository))
            PrinterSyncRunner.syncPrinters(printerEntityList)

            val shopIdValue = ShopUtil.getShopId(shopRepository)
            cashBoxRepository.resetCashBox(shopIdValue)
        }

    }

    /**
     * 打印指定商铺的报表
     * 先获取报表数据，再进行本地打印与云打印
     */
    fun printReportsForShop(
        shopId: String,
        shopName: String,
        startTime: Long,
        endTime: Long,
        reportTypes: List<String>,
    ) {
        // The loading indicator is shown on the caller's thread before the coroutine starts.
        ToastUtil.showLoading()
        viewModelScope.launch {
            // Fetches the report data for every requested type in one call; reportTypes is also
            // passed on as the printer action list.
            val result = reportRepository.getReportPrintData(
                shopId,
                startTime,
                endTime,
                reportTypes
            )
            
            // printReportV3 launches its own coroutine, so this coroutine does not wait for
            // printing to finish.
            if (result.isSuccess) {
                // 打印报表
                printReportV3(
                    shopIdValue = shopId,
                    evlaTraShopId = shopId,
                    shopName = shopName,
                    startTime = startTime,
                    endTime = endTime,
                    reportModel = result.getOrThrow(),
                    reportPrinterActions = reportTypes,
                    onSuccess = {
                        loadingState.value = true
                    },
                    onFailure = {
                        ToastUtil.showPlainRes(R.string.printer_printing)
                    }
                )
            }
            
            // A Result is either a success or a failure, so exactly one of the print branch and
            // this error toast runs.
            result.exceptionOrNull()?.let {
                ToastUtil.showFailure()
            }
        }
    }

    /**
     * Prints only on local printers for the current shop; no cloud request is made.
     */
    fun printReportV4(
        reportData: ReportPrintDataV4Model
    ) {
        ToastUtil.showLoading()
        viewModelScope.launch {
            var printExecuted = false
            var printFailed = false

            // 调用通用打印方法，传入打印动作
            executePrint(
                ShopUtil.getShopId(shopRepository),
                "report",
                "report",
                onSuccess = { printExecuted = true },
                onFailure = { printFailed = true },
                onPrinterReady = { printerEntityInstance -> if (needsBitmapPrint(printerEntityInstance)) {
                    // On bitmap printers the report goes through ReportV4ModelBuilder.buildReport;
                    // all other printers use ReportV4Printer.
                    ReportV4ModelBuilder.buildReport(
                        printerEntityInstance,
                        reportData
                    )
                } else {
                        ReportV4Printer.printReport(
                            printerEntityInstance,
                            reportData
                        )
                    } }
            )

            // If executePrint reported either success or failure, loadingState is set; if it
            // called neither callback, the printing toast is shown instead.
            if (printExecuted || printFailed) {
                loadingState.value = true
            } else {
                ToastUtil.showPlainRes(R.string.printer_printing)
            }

        }

    }

    /**
     * 打印换班报表
     * 先获取换班打印内容，再进行本地打印与云打印
     */
    fun printShiftReports(
        shopId: String,
        shiftId: String,
        reportTypes: List<String>,
    ) {
        ToastUtil.showLoading()
        viewModelScope.launch {
            // The fetched content carries only the report types that were requested.
            val result = changeScheduleRepository.getShiftPrintContent(
                shopId,
                shiftId,
                reportTypes
            )

            if (result.isSuccess) {
                // A successful fetch whose content is null skips printing and sets loadingState
                // directly.
                result.getOrNull()?.let { printContentModel ->
                    printShiftContent(
                        shopIdValue = shopId,
                        shiftId = shiftId,
                        shiftPrintContentModel = printContentModel,
                        reportPrinterActions = reportTypes,
                        onSuccess = {
                            loadingState.value = true
                        },
                        onFailure = {
                            ToastUtil.showPlainRes(R.string.printer_printing)
                        }
                    )
                } ?: run {
                    loadingState.value = true
                }
            }

            // Runs only when the fetch failed; print failures are handled inside
            // printShiftContent.
            result.exceptionOrNull()?.let {
                ToastUtil.showFailure()
            }
        }
    }

    /**
     * 打印交班对账单
     * 先获取对账单打印内容，再进行本地打印与云打印
     */
    fun printGalneZaRecord(
        shopId: String,
        galneZaId: String,
        isBrief: Boolean,
    ) {
        ToastUtil.showLoading()
        viewModelScope.launch {
            // The payment configuration is loaded before the content fetch, because it decides
            // whether the printout shows currency details.
            val configModel = ShopUtil.loadPaymentConfiguration(shopRepository, true)

            // The fetch runs on the IO dispatcher, and the coroutine resumes on its original
            // dispatcher to handle the result.
            val result = withContext(Dispatchers.IO) {
                changeScheduleRepository.getGalneZaPrintContent(
                    shopId,
                    galneZaId,
                    isBrief
                )
            }

            if (result.isSuccess) {
                result.getOrNull()?.let { printContentModel ->
                    val currencyDescriptor = configModel?.cc_cost?.enable == true
                    printGalneZa(
                        shopIdValue = shopId,
                        galneZaId = galneZaId,
                        isBrief = isBrief,
                        printContentModel = printContentModel,
                        currencyDescriptor = currencyDescriptor,
                        onSuccess = {
                            loadingState.value = true
                        },
                        onFailure = {
                            ToastUtil.showPlainRes(R.string.printer_printing)
                        }
                    )
                } ?: run {
                    // A successful fetch with no content ends here without printing.
                    loadingState.value = true
                }
            }

            result.exceptionOrNull()?.let {
                ToastUtil.showFailure()
            }

        }
    }

    /**
     * 打印临时餐桌码（本地打印 + 云打印）
     */
    fun printTemporaryTableCode(
        shopId: String,
        code: String,
        data: Map<String, Any>
    ) {
        ToastUtil.showLoading()
        viewModelScope.launch {
            var printExecuted = false
            var printFailed = false
            var shouldCloseAsPrinting = false
            var evlaTraExecuted = false

            // Unlike the report flows, executePrint is asked to filter printers, and it uses the
            // temporary_table_code action and label instead of report.
            executePrint(
                shopIdValue = shopId,
                actionFilters = "temporary_table_code",
                labelFilter = "temporary_table_code",
                isFilterPrinter = true,
                onSuccess = { printExecuted = true },
                onFailure = { printFailed = true },
                onPrinterReady = { printerInstance ->
                    val templateResult = printerRepository.queryReceiptsTemplateDetail(
                        shopId,
                        "temporary_table_code"
                    )
                    if (templateResult.isSuccess) {
                        // The template is printed once, and the caller's data map is the only
                        // entry in orderArray.
                        PrintLineFactory.parseAndPrint(
                            printerRepository,
                            printCopies = 1,
                            otherOrders = emptyMap(),
                            templateModel = templateResult.getOrThrow(),
                            printer = printerInstance,
                            kitchenSetting = null,
                            printDataModels = listOf(data)
                        )
                        ToastUtil.showPlainRes(R.string.printer_printing)
                    }

                    templateResult.exceptionOrNull()?.let {
                        ToastUtil.showFailure()
                    }
                }
            )

            // The cloud request sends the table code rather than the data map used for local
            // printing.
            val result = withContext(Dispatchers.IO) {
                tableRepository.evlaTraTemporaryCode(
                    shopId,
                    code
                )
            }

            if (result.isSuccess) {
                evlaTraExecuted = true
                ToastUtil.showPlainRes(R.string.printer_printing)
            }

            val throwable = result.exceptionOrNull()
            val isOfflineError = throwable is EvlaTraOffline
            val shouldDirectCloseFallback = throwable is EvlaTraNotBind || isOfflineError

            // Same decision table as the other flows, but the outcome sets loadingState or shows a
            // toast, because this flow takes no callbacks.
            if (printExecuted && shouldDirectCloseFallback) {
                shouldCloseAsPrinting = true
            } else if (!printExecuted && (printFailed || isOfflineError) && !evlaTraExecuted) {
                shouldCloseAsPrinting = true
            }

            if (shouldCloseAsPrinting) {
                loadingState.value = true
            } else {
                ToastUtil.showPlainRes(R.string.printer_printing)
            }

        }
    }

}
