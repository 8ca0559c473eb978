package com.fensaren.calrilio.print

import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.CustomData
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import printing.PrintTagManager
import user.UserRepository

/**
 * The app-wide scheduler of print jobs, one per process (DaggerCalriLioComponent's provider4),
 * holding the repositories that printing reads: the signed-in user, printers, the shop, the
 * print-status work list, orders and delivery orders. AutoPrintManager holds it, and
 * AutoPrintViewModel prints label (tag) work through it.
 */
class PrintJobScheduler(
    val userRepository: UserRepository,
    val printerRepository: PrinterRepository,
    val shopRepository: ShopRepository,
    val printStatusWorkListRepository: PrintStatusWorkListRepository,
    val orderRepository: OrderRepository,
    val deliveryRepository: DeliveryRepository,
) {

    /**
     * Prints the labels of the order that data names on the tag printers: an online order's
     * delivery detail, else the sub-order extend_id names, or every sub-order of the order when
     * extend_id is blank. With needListener the work is first added to the print work list of
     * the printer printerSn and printed once it is stored; a resent work (needListener false)
     * is printed at once.
     */
    suspend fun printLabel(data: CustomData, needListener: Boolean, printerSn: String?) {
        if (needListener) {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            val printer = printerRepository.getPrinterBySn(shopId, printerSn.orEmpty()) ?: return
            printStatusWorkListRepository.addPrintWork(printerRepository.selvaRioDao, printer, data, shopId) {
                printOrderLabels(it)
            }
        } else {
            printOrderLabels(data)
        }
    }

    private suspend fun printOrderLabels(data: CustomData) {
        val tagManager = PrintTagManager(orderRepository, shopRepository, printerRepository, null)
        if (data.order_type.orEmpty().startsWith("online")) {
            val order = deliveryRepository.getDeliveryOrderDetail(data.order_id.orEmpty()) ?: return
            tagManager.printDeliveryTag(order, onPrintFail = {}, onPrintSuccess = {})
        } else {
            val extendId = data.extend_id.orEmpty()
            val subOrderIds = if (extendId.isNotBlank()) {
                listOf(extendId)
            } else {
                orderRepository.getOrderDetailByOrderIdV4(data.order_id.orEmpty(), ShopUtil.resolveShopId(shopRepository))
                    .getOrNull()?.sub_order_list?.mapNotNull { it.id }?.filter { it.isNotBlank() } ?: emptyList()
            }
            if (subOrderIds.isEmpty()) return
            tagManager.printTag(extendId.isNotBlank(), subOrderIds, onPrintFail = {}, onPrintSuccess = {})
        }
    }
}
