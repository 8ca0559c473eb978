package printing

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.order.exception.CloudPrinterEmptyException
import com.fensaren.data.order.exception.CloudPrinterOfflineException
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.data.order.model.detail_v2.ext.getsSpecOptionsName
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.DalneLorDataModel
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.printer2.PrinterConnectionService
import app.print3.OrderLabels
import app.print3.DeliveryMethodText
import app.printer.tag2.ReceiptFormatter
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import io.DeviceConnection
import io.TsplPrinter
import java.io.ByteArrayOutputStream

/**
 * Prints kitchen-preparation tags for sub orders and delivery orders on local TSPL printers, then
 * asks the cloud printer repository to print tags for the same parent order. It holds the order
 * and id fields below as state between calls, so instances are not meant for overlapping print
 * jobs.
 */
class PrintTagManager(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository?
) {
    /**
     * Loaded lazily by getSubOrderDetailForPrint. printTag clears it before each sub order id, so
     * tagPrintSubOrders refetches once per id and reuses it for every matching printer of that id.
     */
    private var subOrder: SubOrderModel? = null // to print item tag data
    /**
     * Set by printDeliveryTag before rule matching, because tagPrintDeliverOrder reads the order
     * only from here.
     */
    private var deliveryOrder: DeliveryOrderDetailModel? = null // to print delivery item tag data

    /**
     * Set through initParams and sent by both cloud tag requests. Each local print and each final
     * cloud step overwrites it, so its value depends on the last initParams call.
     */
    private var parentOrderId = ""
    private var subOrderId = ""

    /**
     * Computed in initParams from the shop's service type and whether a sub order id was given.
     */
    private var printSource = ""

    /**
     * Failures other than offline or empty printer are silently ignored, unlike in
     * deliveryEvlaTraTag.
     */
    private suspend fun evlaTraTag(onPrinterEmpty: () -> Unit, onPrintFail: () -> Unit) {
        // Without a cloud repository, neither callback fires, so the caller's cloud flags stay
        // false and count as a cloud success.
        cloudPrinterRepository?.let {
            val shopId = ShopUtil.getShopId(shopRepository)
            it.printTag(shopId, parentOrderId)
                .onFailure { t ->
                    when (t) {
                        is CloudPrinterOfflineException -> onPrintFail.invoke()
                        is CloudPrinterEmptyException -> onPrinterEmpty.invoke()
                    }
                }
        }
    }

    /**
     * Unlike evlaTraTag, every failure other than an empty cloud printer, offline included, is
     * reported through onPrintFail.
     */
    private suspend fun deliveryEvlaTraTag(onPrinterEmpty: () -> Unit, onPrintFail: () -> Unit) {
        cloudPrinterRepository?.let {
            val shopId = ShopUtil.getShopId(shopRepository)
            it.deliveryPrintTag(shopId, parentOrderId)
                .onFailure { t ->
                    when (t) {
                        is CloudPrinterEmptyException -> onPrinterEmpty.invoke()
                        else -> onPrintFail.invoke()
                    }
                }
        }
    }

    /**
     * Only a successful fetch writes subOrder. On failure, the previous value, often null, stays
     * in place.
     */
    private suspend fun getSubOrderDetailForPrint(subOrderId: String) {
        val shopId = ShopUtil.getShopId(shopRepository)
        orderRepository.getNewSubOrderDetail(subOrderId, shopId).onSuccess { subOrder = it }
    }

    /**
     * The e_menu check comes first, so an e_menu shop gets "origin" even when a sub order id is
     * given. Otherwise a non-blank sub order id gives "sub", and a blank one gives "parent".
     */
    private suspend fun initParams(parentOrderId: String, subOrderId: String) {
        this.parentOrderId = parentOrderId
        this.subOrderId = subOrderId
        printSource = when {
            (ShopUtil.getServiceType(shopRepository) == "e_menu") -> "origin"
            subOrderId.isNotBlank() -> "sub"
            else -> "parent"
        }
    }

    /**
     * Prints local tags for each matching kitchen label setting, then requests cloud tags, and
     * reports one overall result. With no local label printer, success depends only on the cloud
     * step. With local printers, a local error or any cloud error fails, but an empty cloud
     * printer alone does not.
     */
    suspend fun printDeliveryTag(
        orderDetail: DeliveryOrderDetailModel,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        var isPrinterEmpty = false
        var isPrintError = false
        var isCloudPrinterEmpty = false
        var isEvlaTraError = false

        // Must be set before tagPrintRuleMatch, since the per-printer callback reads
        // deliveryOrder.
        deliveryOrder = orderDetail
        // Each matching receipt setting overwrites isPrintError, so only the last printer's
        // callback decides the local result.
        tagPrintRuleMatch(
            onPrinterEmpty = {
                isPrinterEmpty = true
            }
        ) { receiptSetting, kitchenSetting, printerEntity ->
            val printCount = receiptSetting.count
            val paperType = receiptSetting.paper_type
            val isPrintAll = kitchenSetting.print_product_setting.is_print_all
            val spuIds = kitchenSetting.print_product_setting.spu_scope_values
            val categoryIds = kitchenSetting.print_product_setting.category_scope_values

            tagPrintDeliverOrder(
                printCount = printCount,
                paperType = paperType,
                isPrintAll = isPrintAll,
                spuIdList = spuIds,
                categoryIdList = categoryIds,
                printerEntity = printerEntity,
                onPrintFail = {
                    isPrintError = true
                },
                onPrintSuccess = {
                    isPrintError = false
                }
            )
        }

        // tagPrintDeliverOrder already called initParams for each printer. This call resets the
        // ids with a blank sub order id before the cloud delivery tag request.
        initParams(parentOrderId = deliveryOrder?.orderId ?: "", subOrderId = "")
        // Example: no local label printer and the cloud call succeeds, so the result is success.
        // No local printer and the cloud printer is empty, so the result is failure. A local
        // printer exists and the cloud call is offline, so the result is failure.
        deliveryEvlaTraTag(onPrinterEmpty = { isCloudPrinterEmpty = true }) {
            isEvlaTraError = true
        }

        when {
            (isPrinterEmpty && (isCloudPrinterEmpty || isEvlaTraError)) -> onPrintFail.invoke()
            (!isPrinterEmpty && (isPrintError || isEvlaTraError)) -> onPrintFail.invoke()
            else -> onPrintSuccess.invoke()
        }
    }

    /**
     * Prints local tags for every sub order id on every matching printer, then sends one cloud tag
     * request for the parent order. The outcome rules match printDeliveryTag, except that a local
     * failure here is never cleared by a later success.
     */
    suspend fun printTag(
        isPrintSingleSubOrder: Boolean,
        subOrderIdList: List<String>,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        var isPrinterEmpty = false
        var isTagPrintError = false
        var isCloudPrinterEmpty = false
        var isEvlaTraError = false

        // Runs the whole rule match once per sub order id, so N ids and M matching settings give
        // N×M calls to tagPrintSubOrders.
        subOrderIdList.forEach { subOrderId ->
            subOrder = null
            tagPrintRuleMatch(
                onPrinterEmpty = {
                    isPrinterEmpty = true
                }
            ) { receiptSetting, kitchenSetting, printerEntity ->
                val printCount = receiptSetting.count
                val paperType = receiptSetting.paper_type
                val isPrintAll = kitchenSetting.print_product_setting.is_print_all
                val spuIds = kitchenSetting.print_product_setting.spu_scope_values
                val categoryIds = kitchenSetting.print_product_setting.category_scope_values

                tagPrintSubOrders(
                    orderId = subOrderId,
                    printCount = printCount,
                    paperType = paperType,
                    isPrintAll = isPrintAll,
                    spuIdList = spuIds,
                    categoryIdList = categoryIds,
                    printerEntity = printerEntity,
                    onPrintFail = {
                        isTagPrintError = true
                    },
                    onPrintSuccess = {
                        // A later printer's success leaves an earlier printer's failure standing.
                    }
                )
            }
        }

        // subOrder stays null when no printer setting matched or the last fetch failed. The first
        // id's detail is then loaded to find the parent order; an empty list fetches with an empty
        // id.
        if (subOrder == null) {
            getSubOrderDetailForPrint(subOrderIdList.firstOrNull().orEmpty())
        }

        // A single sub order passes its own id, which makes printSource "sub" unless the shop is
        // e_menu. The cloud request itself sends only the parent order id.
        if (isPrintSingleSubOrder) {
            initParams(
                parentOrderId = subOrder?.parent_order_id ?: "",
                subOrderId = subOrder?.id ?: ""
            )
        } else {
            initParams(parentOrderId = subOrder?.parent_order_id ?: "", subOrderId = "")
        }
        evlaTraTag({ isCloudPrinterEmpty = true }) { isEvlaTraError = true }

        when {
            (isPrinterEmpty && (isCloudPrinterEmpty || isEvlaTraError)) -> onPrintFail.invoke()
            (!isPrinterEmpty && (isTagPrintError || isEvlaTraError)) -> onPrintFail.invoke()
            else -> onPrintSuccess.invoke()
        }
    }

    /**
     * Filters the delivery order's items by the printer's product scope, sends a cloud order print
     * request, and prints one local label per unit of each kept item. It reports success in every
     * shown path, including an empty selection.
     */
    private suspend fun tagPrintDeliverOrder(
        printCount: Int,
        paperType: String,
        isPrintAll: Boolean,
        spuIdList: List<String>,
        categoryIdList: List<String>,
        printerEntity: PrinterEntity?,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        deliveryOrder?.let { order ->
            val dishesWithRelatedCategory = if (isPrintAll) {
                order.dishesItemInfo?.items
            } else {
                // An item is kept if its spu id is listed or any of its categories is listed.
                // Example: spuIdList ["a"], categoryIdList ["c1"], and an item with spu "b" and
                // categories ["c1","c2"] is kept.
                order.dishesItemInfo?.items?.filter {
                    val categoryIdsOfSpu = it.categories?.map { category -> category.id } ?: listOf()
                    spuIdList.contains(it.spu_id) || categoryIdList.intersect(categoryIdsOfSpu.toSet())
                        .isNotEmpty()
                }
            } ?: listOf()

            // No item falls within this printer's scope, so nothing is sent to it, not even the
            // cloud order print request.
            if (dishesWithRelatedCategory.isEmpty()) {
                onPrintSuccess.invoke()
                return
            }

            val orderId = order.orderId

            initParams(orderId, "")
            val shopId = ShopUtil.getShopId(shopRepository)
            // The order print request goes out before the local tags of this printer.
            cloudPrinterRepository?.printOrder(
                shopId = shopId,
                orderId = orderId,
                paperType = paperType,
            )

            val printerType = printerEntity?.printer_type.orEmpty()
            val deskNo = order.mealNumber
            val typeName =
                if (order.platform == "calrilio") {
                    DeliveryMethodText.getDeliveryMethodText(order.deliveryMethod)
                } else {
                    OrderLabels.typeName(order.platform)
                }
            val createdAt = order.times.orderAt

            val dishesItemCalriLio = dishesWithRelatedCategory.map { item ->
                // item price plus the prices of all chosen extra option values
                var spuPrice = item.fare.price
                // Example: a price of 1000 with chosen option values of 200 and 300 gives a label
                // price of 1500.
                item.extraOptionList?.forEach {
                    it.values?.forEach { value ->
                        spuPrice += value.price
                    }
                }

                val extraOption = item.extraOptionList?.map {
                    ExtraOptions(
                        name = it.name,
                        values = it.values?.map { value ->
                            Values(
                                name = value.name
                            )
                        } ?: emptyList()
                    )
                }

                // Converts each delivery item into a sub-order DishesItem so that printItemTags
                // can handle both order kinds. Only option names are kept, not option prices.
                DishesItem(
                    quantity = item.quantity.toInt(),
                    name = item.name,
                    // printItemTags prints spuName, the name of sub order lines.
                    spuName = item.name,
                    spec = Spec(),
                    extraOptions = extraOption,
                    fare = DishesFare(
                        item_sale_price = spuPrice
                    )
                )
            }
            printItemTags(
                deviceNumber = printerEntity?.sn.orEmpty(),
                printerType = printerType,
                deskNo = deskNo,
                typeName = typeName,
                createdAt = createdAt,
                items = dishesItemCalriLio,
                galraVex = printerEntity?.feed_length ?: 0,
                printWidth = printerEntity?.print_width ?: 0
            )

            onPrintSuccess.invoke()
            return
        }

        // Reached only when no delivery order is set.
        onPrintSuccess.invoke()
    }

    /**
     * @param [printWidth] print_width
     * @param [galraVex] feed_length
     */
    private fun printItemTags(
        deviceNumber: String,
        printerType: String,
        deskNo: String,
        typeName: String,
        createdAt: Long,
        items: List<DishesItem>?,
        galraVex: Int,
        printWidth: Int
    ) {
        // Each unit of each item becomes its own label and is sent separately.
        items ?: return
        items.forEachIndexed { index, item ->
            val quantity = item.quantity
            // A quantity of 3 gives labels numbered 1, 2 and 3, each showing a quantity of 3. A
            // quantity of zero or less prints nothing.
            for (i in 0 until quantity) {

                val printerInfo = PrinterInfoModel(
                    sn = deviceNumber,
                    connectType = PrinterConnectType.valueOf(printerType),
                    printerCommandType = "tspl",
                )

                val tagData = DalneLorDataModel(
                    pickUpCode = "#$deskNo",
                    dishQuantity = item.quantity,
                    dishNo = i + 1,
                    dishName = item.spuName,
                    spec = item.getsSpecOptionsName(),
                    amount = PriceFormatter.formatWithCurrency((item.fare?.item_sale_price ?: 0L)),
                    orderType = typeName,
                    orderTime = createdAt,
                    qrCode = "",
                    galraVex = galraVex,
                    printWidth = printWidth,
                )

                val printData = PrintDataModel(
                    data = tspl(tagData),
                    orderId = System.currentTimeMillis().toString() + "_" + index + "_" + i,
                )

                PrinterConnectionManager.sendData(printerInfo, printData)
            }
        }
    }

    /** The label's TSPL commands, as ReceiptFormatter lays them out for the tag printer. */
    private fun tspl(tagData: DalneLorDataModel): ByteArray {
        // ReceiptFormatter writes through TsplPrinter into the in-memory buffer, so the label's
        // bytes are produced here without opening the real printer.
        val buffer = TsplBuffer()
        ReceiptFormatter.printTicket(TsplPrinter(buffer), tagData, null)
        return buffer.bytes.toByteArray()
    }

    /** Keeps the commands written to it; the tag printer's connection sends them. */
    private class TsplBuffer : DeviceConnection() {
        val bytes = ByteArrayOutputStream()

        init {
            isOpen = true
        }

        override fun connect(address: String) {}

        override fun send(bytes: ByteArray) {
            this.bytes.write(bytes)
        }

        override fun release() {}
    }

    /**
     * Walks each TSPL printer, then its kitchen settings, then its receipt settings of paper type
     * "kitchen_preparation". It calls onKitchenPrint once per such receipt setting, so one printer
     * with two of them is handled twice.
     */
    suspend fun tagPrintRuleMatch(
        onPrinterEmpty: () -> Unit,
        onKitchenPrint: suspend (ReceiptSetting, KitchenSetting, PrinterEntity) -> Unit
    ) {
        val shopId = ShopUtil.getShopId(shopRepository)
        val printerEntities = printerRepository.getTsplPrinters(shopId)

        var isFindKitchenLabel = false
        for (printerEntity in printerEntities) {
            val kitchenSettings = printerEntity.print_setting.kitchen_setting_list ?: continue
            for (kitchenSetting in kitchenSettings) {
                val receiptSettings = kitchenSetting.receipt_setting ?: continue
                val toTagReceiptSettings =
                    receiptSettings.filter { it.paper_type == "kitchen_preparation" }
                for (receiptSetting in toTagReceiptSettings) {
                    isFindKitchenLabel = true
                    onKitchenPrint(receiptSetting, kitchenSetting, printerEntity)
                }
            }
        }

        // Fires at most once, after the loop, when no printer had any kitchen-preparation receipt
        // setting.
        if (printerEntities.isEmpty() || !isFindKitchenLabel) {
            onPrinterEmpty.invoke()
        }
    }

    private suspend fun tagPrintSubOrders(
        orderId: String,
        printCount: Int,
        paperType: String,
        isPrintAll: Boolean,
        spuIdList: List<String>,
        categoryIdList: List<String>,
        printerEntity: PrinterEntity?,
        onPrintFail: () -> Unit,
        onPrintSuccess: () -> Unit
    ) {
        // Fetched only on the first printer for this sub order, because printTag clears subOrder
        // before each id.
        if (subOrder == null) {
            getSubOrderDetailForPrint(orderId)
        }

        val deviceNumber = printerEntity?.sn
        val brand = printerEntity?.printer_brand.orEmpty()
        // Checked before printing. Labels are still sent when the printer is disconnected, but the
        // result then reports failure.
        val isPrinterConnected = PrinterConnectionService.isConnected(deviceNumber, brand)

        subOrder?.let { order ->
            val dishesWithRelatedCategory = if (isPrintAll) {
                order.dishesItems
            } else {
                order.dishesItems?.filter {
                    val categoryIdsOfSpu = it.category_list?.map { category -> category.id } ?: listOf()
                    spuIdList.contains(it.spuId) || categoryIdList.intersect(categoryIdsOfSpu.toSet())
                        .isNotEmpty()
                }
            }
            // A null or empty selection prints nothing, yet the callback still follows the
            // connection state.
            if (!dishesWithRelatedCategory.isNullOrEmpty()) {
                initParams(order.parent_order_id.orEmpty(), "")
                val deskNo = order.pick_up_code.orEmpty()
                val typeName = OrderLabels.typeName(order.type.orEmpty())
                val createdAt = order.createAt

                val printerType = printerEntity?.printer_type.orEmpty()
                printItemTags(
                    deviceNumber = deviceNumber.orEmpty(),
                    printerType = printerType,
                    deskNo = deskNo,
                    typeName = typeName,
                    createdAt = createdAt,
                    items = dishesWithRelatedCategory.filter { it.status != "canceled" && it.status != "food_back" },
                    galraVex = printerEntity?.feed_length ?: 0,
                    printWidth = printerEntity?.print_width ?: 0
                )
            }
        }

        // The reported result depends only on the connection check, not on whether any label was
        // built or sent.
        return if (!isPrinterConnected) onPrintFail() else onPrintSuccess()
    }
}
