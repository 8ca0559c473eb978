/*
 * Prints an order's customer receipt on demand: on this device's receipt printers for the order's
 * type (LocalPrintHelper) and through the shop's cloud printers. onPrintFailed runs when the order
 * can't be loaded or neither way printed; otherwise onPrinting (the "printing" notice).
 */
package orderprint

import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.utils.ShopUtil
import printing.LocalPrintHelper

class OrderPrintCoordinator(
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val cloudPrinterRepository: CloudPrinterRepository,
) {

    suspend fun print(orderId: String, onPrintFailed: () -> Unit, onPrinting: () -> Unit) {
        if (orderId.isEmpty()) {
            onPrintFailed()
            return
        }
        val shopId = ShopUtil.getShopId(shopRepository)
        val detail = orderRepository.getParentOrderDetail(orderId, shopId, true).getOrNull()
        if (detail == null) {
            onPrintFailed()
            return
        }
        val scene = LocalPrintHelper.getPrintScene(detail.orderType)
        var noLocalPrinter = false
        var localFailed = false
        LocalPrintHelper.print(
            scene,
            printerRepository.getPrinters(shopId),
            onNoPrinter = { noLocalPrinter = true },
            onPrintFailed = { localFailed = true },
        ) { printer ->
            printerRepository.queryContentAndPrint(
                shopId,
                orderId = orderId,
                receiptType = scene,
                printerEntity = printer,
                onFailure = { localFailed = true },
            )
        }
        val cloudPrinted = cloudPrinterRepository.printOrder(shopId, orderId = orderId, paperType = scene).isSuccess
        if ((noLocalPrinter || localFailed) && !cloudPrinted) onPrintFailed() else onPrinting()
    }
}
