package com.fensaren.calrilio.print

import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import user.UserRepository

/**
 * The app-wide scheduler of print jobs, one per process (DaggerCalriLioComponent's provider4),
 * holding the repositories that printing reads: the signed-in user, printers, the shop, the
 * print-status work list, orders and delivery orders. AutoPrintManager holds it.
 */
class PrintJobScheduler(
    val userRepository: UserRepository,
    val printerRepository: PrinterRepository,
    val shopRepository: ShopRepository,
    val printStatusWorkListRepository: PrintStatusWorkListRepository,
    val orderRepository: OrderRepository,
    val deliveryRepository: DeliveryRepository,
)
