/*
 * Prints kitchen preparation tickets for sub-orders on local printers, then asks a cloud printer
 * service to print the same order, and reports one overall success or failure.
 * printSubKitchenOrders drives the flow. For each sub-order it walks the shop's universal receipt
 * printers and their kitchen settings, and each "kitchen_preparation" setting leads to a
 * connection check and a content query-and-print. Afterwards initParams stores the order ids and
 * level in fields, which evlaTraOrder reads for the cloud call. Flags set inside callbacks carry
 * the local and cloud outcomes to the final decision.
 */
package printing

import com.fensaren.module_common.utils.ShopUtil
import app.printer2.PrinterConnectionService
import app.printer.tag2.ShortIdGenerator
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrinterInfoModel

class ReceiptPrinter(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository?
) {

    /**
     * These three fields are set by initParams and read by evlaTraOrder, so initParams must run
     * before each cloud print.
     */
    private var parentOrderId: String = ""
    private var subOrderId: String = ""
    private var orderLevel: String = ""


    private suspend fun initParams(parentOrderId: String, subOrderId: String) {
        this.parentOrderId = parentOrderId
        this.subOrderId = subOrderId
        val serviceType = ShopUtil.getServiceType(shopRepository)
        // An "e_menu" service type always yields "origin", whatever the sub-order id. Otherwise a
        // blank sub-order id yields "parent", for example "" gives "parent" and "s1" gives "sub".
        if (serviceType == "e_menu") {
            this.orderLevel = "origin";
        } else {
            this.orderLevel = if (this.subOrderId.isBlank()) "parent" else "sub";
        }
    }

    /**
     * Calls onKitchenPrint once per matching receipt setting, so a printer whose kitchen settings
     * hold two "kitchen_preparation" entries prints twice. A null onKitchenPrint still counts
     * matches.
     */
    private suspend fun forEachKitchenOrderByKitchenSetting(
        onPrinterEmpty: () -> Unit,
        onKitchenPrint: (suspend (receiptSetting: ReceiptSetting, kitchenSetting: KitchenSetting, printerEntity: PrinterEntity) -> Unit)?,
    ) {
        val shopId = ShopUtil.getShopId(shopRepository);
        val printerEntityList: List<PrinterEntity> =
            printerRepository.getUniversalReceiptPrinters(shopId = shopId);
        var isReceiptSettingSupported = false

        printerEntityList.forEach foreachPrinterEntityList@ { printerEntity ->
            printerEntity.print_setting.kitchen_setting_list?.forEach foreachKitchenSettingList@{ kitchenSetting ->
                kitchenSetting.receipt_setting?.forEach forEachReceiptSetting@{ receiptSetting ->
                    if (receiptSetting.paper_type == "kitchen_preparation") {
                        isReceiptSettingSupported = true
                        onKitchenPrint?.invoke(receiptSetting, kitchenSetting, printerEntity)
                    }
                }
            }
        }
        // Checked only after the whole scan, so onPrinterEmpty fires at most once and never when
        // any setting matched, even if printing it later fails.
        if (printerEntityList.isEmpty() || !isReceiptSettingSupported) {
            onPrinterEmpty.invoke()
        }
    }

    private suspend fun blueToothPrintSubKitchenOrders(
        parentOrderId: String,
        subOrderId: String,
        printCount: Int,
        paperType: String,
        kitchenSetting: KitchenSetting,
        printerEntity: PrinterEntity,
        printSpuIds: List<String>,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        // Starts as failure; only a confirmed connection clears it.
        var returnFaile = true
        // A new id per call, passed on as the print task id.
        val templateName = ShortIdGenerator.generateShortId();
        if (printerEntity.printer_type == "lan") {
            if (!PrinterConnectionManager.isConnected(printerEntity.sn)) {
                // The callbacks write returnFaile, and the test below sees only what they have
                // written by the time checkConnected returns.
                PrinterConnectionManager.checkConnected(
                    printerInfo = PrinterInfoModel(
                        sn = printerEntity.sn,
                        connectType = PrinterConnectType.lan
                    ),
                    connectAndClose = false,
                    onSuccess = {
                        returnFaile = false
                    },
                    onFail = {
                        returnFaile = true
                    })
            } else {
                // A network printer that is connected already takes the ticket.
                returnFaile = false
            }
        } else {
            // Printers that are not "lan" are checked by serial number and brand, with no
            // reconnect attempt, so a disconnected one fails at once.
            if (PrinterConnectionService.isConnected(
                    printerEntity.sn,
                    printerEntity.printer_brand
                )
            ) {
                returnFaile = false
            }
        }
        if (returnFaile) {
            onPrintFail.invoke()
            return
        }
        // Fires as soon as the connection is confirmed and before content is queried, so a later
        // onFailure from queryContentAndPrint can follow a success for the same printer.
        onPrintSuccess.invoke()
        val shopId = ShopUtil.getShopId(shopRepository);
        printerRepository.queryContentAndPrint(
            shopId, parentOrderId,
            receiptType = paperType,
            subOrderId = subOrderId,
            printerEntity = printerEntity, count = printCount, kitchenSetting = kitchenSetting,
            printSpuIds = printSpuIds, onFailure = {
                onPrintFail.invoke()
            }, taskId = templateName
        )
    }

    /**
     * Does nothing when cloudPrinterRepository is null, leaving both callbacks uncalled. Only
     * CloudPrinterEmptyException maps to onPrinterEmpty; offline and every other error map to
     * onPrintFail.
     */
    private suspend fun evlaTraOrder(
        paperType: String,
        printSpuIds: List<String>,
        onPrinterEmpty: () -> Unit,
        onPrintFail: () -> Unit
    ) {
        cloudPrinterRepository?.let {
            val shopId = ShopUtil.getShopId(shopRepository);
            cloudPrinterRepository.printOrder(
                shopId,
                this.parentOrderId,
                this.subOrderId,
                this.orderLevel,
                paperType,
                printSpuIds.toMutableList()
            ).onFailure { e ->
                if (e is CloudPrinterOfflineException) {
                    onPrintFail.invoke()
                } else if (e is CloudPrinterEmptyException) {
                    onPrinterEmpty.invoke()
                } else {
                    onPrintFail.invoke()
                }
            };
        }
    }

    /**
     * Callers receive exactly one of onPrintFail or onPrintSuccess, after the local pass and the
     * cloud call.
     */
    suspend fun printSubKitchenOrders(
        isPrintSingleSubOrder:Boolean,
        parentOrderId:String,
        subOrderIdList:List<String>,
        printSpuIds: List<String>,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        var isPrinterEmpty = false;
        var isCloudPrinterEmpty = false;
        var hasPrintFailOrder = false;
        var isEvlaTraError = false;
        // The full printer scan repeats per sub-order, so each matching setting prints once per
        // sub-order id. An empty list skips local printing and leaves isPrinterEmpty false.
        subOrderIdList.forEach recursiveSubOrder@ { subOrderId ->
            forEachKitchenOrderByKitchenSetting(onPrinterEmpty = {
                isPrinterEmpty = true
            }, onKitchenPrint = { receiptSetting, kitchenSetting, printerEntity ->
                blueToothPrintSubKitchenOrders(
                    parentOrderId,
                    subOrderId,
                    receiptSetting.count,
                    receiptSetting.paper_type,
                    kitchenSetting,
                    printerEntity,
                    printSpuIds,
                    onPrintFail = {
                        hasPrintFailOrder = true
                    },
                    onPrintSuccess = {
                        // A later printer's success leaves an earlier printer's failure standing.
                    })
            });
        }
        // Single mode sends the list's last id to the cloud; otherwise a blank sub-order id is
        // sent, which gives the "parent" level outside "e_menu" shops.
        if(isPrintSingleSubOrder) {
            initParams(parentOrderId,subOrderIdList.last())
        } else {
            initParams(parentOrderId, "")
        }
        // Must follow initParams, since evlaTraOrder reads the ids and level it sets.
        evlaTraOrder("kitchen", printSpuIds, {
            isCloudPrinterEmpty = true;
        }, {
            isEvlaTraError = true;
        });
        // With no local kitchen printer, failure needs the cloud to be empty or in error; with
        // local printers, cloud emptiness is ignored and any local failure or a cloud error fails.
        if(isPrinterEmpty && (isCloudPrinterEmpty || isEvlaTraError)) {
            onPrintFail.invoke()
        }else if(!isPrinterEmpty && (hasPrintFailOrder || isEvlaTraError)){
            onPrintFail.invoke()
        }else{
            // Reached, for example, when local printers exist, all connect and the cloud prints.
            // It is also reached when there are no local printers and no cloud repository, since
            // then neither cloud flag is set.
            onPrintSuccess.invoke()
        }
    }
}
