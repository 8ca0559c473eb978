/*
 * Builds kitchen tickets for an order change and hands them to each printer. printOrder loads the
 * data once: a single delivery order detail for online orders, or a list of sub-orders for all
 * other orders. printerAll then supplies each printer with its kitchen settings, and printing runs
 * either inside the callback given to addPrintWork or directly, depending on needListener.
 * printOrders walks every kitchen setting. For each one it prints a ticket per sub-order and, when
 * a delivery order was loaded, one more ticket for that order, keeping only the dishes the
 * setting's product scope allows.
 */
package com.fensaren.calrilio.print

import user.UserRepository
import app.print.report.DeliveryTypeFormatter
import app.print.report.PrintDeliveryLabels
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import kotlin.jvm.internal.Ref

/**
 * The only state is the dependencies passed to the constructor, so each print call loads its order
 * data fresh.
 */
class CalriLioPrinter(
    private val deliveryRepository: DeliveryRepository,
    private val operatorIdProvider: UserRepository,
    private val printStatusRepository: PrintStatusWorkListRepository,
    private val database: PrinterDatabase,
    private val orderRepository: OrderRepository,
    private val shopRepository: ShopRepository,
) {

    private suspend fun printOrder(changeDataBean: CustomData, sourceType: String, needListener: Boolean) {
        val subOrderList = mutableListOf<SubOrderModel>()
        // The holder's element stays null for non-online orders, and printOrders uses that null to
        // skip the delivery ticket.
        val deliveryOrder: Ref.ObjectRef<DeliveryOrderDetailModel?> = Ref.ObjectRef<DeliveryOrderDetailModel?>()
        // The "online" prefix picks the delivery path. subOrderList then stays empty, so the only
        // ticket per setting is the delivery one.
        if (changeDataBean.order_type.startsWith("online")) {
            deliveryOrder.element = deliveryRepository.getDeliveryOrderDetail(changeDataBean.order_id)
        } else {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            // A non-blank extend_id limits printing to that one sub-order. Otherwise every
            // sub-order id in the order detail is used, with blank ids dropped. A failed detail
            // lookup yields an empty list, so no sub-order tickets print.
            val subOrderIds: List<String> = if (changeDataBean.extend_id.isNotBlank()) {
                listOf(changeDataBean.extend_id)
            } else {
                val result = orderRepository.getOrderDetail(changeDataBean.order_id, shopId, false)
                result.getOrNull()?.subOrders?.map { it.id }?.filter { it.isNotBlank() } ?: emptyList()
            }
            for (subOrderId in subOrderIds) {
                val subOrderResult = orderRepository.getSubOrder(subOrderId, shopId)
                // Sub-orders whose fetch fails are skipped, and the rest still print.
                if (subOrderResult.isSuccess) {
                    subOrderList.add(subOrderResult.getOrThrow())
                }
            }
        }
        val paramsBean = operatorIdProvider.getUserInfo()
        // userId is read from the user's shopId field and becomes an empty string when no user
        // info is returned.
        val userId = paramsBean?.user?.shopId ?: "";
        printerAll(sourceType) { printer, kitchenSettings ->
            if (needListener) {
                printStatusRepository.addPrintWork(
                    database.printStatusWorkDao(),
                    printer,
                    changeDataBean,
                    userId
                ) { uuid ->
                    printOrders(
                        kitchenSettings,
                        subOrderList,
                        deliveryOrder,
                        printer,
                        changeDataBean,
                    )
                }
            } else {
                printOrders(
                    kitchenSettings,
                    subOrderList,
                    deliveryOrder,
                    printer,
                    changeDataBean,
                )
            }
        }
    }

    private fun printOrders(
        kitchenSettings: List<KitchenSetting>,
        subOrderList: MutableList<SubOrderModel>,
        deliveryOrder: Ref.ObjectRef<DeliveryOrderDetailModel?>,
        printer: PrinterEntity,
        changeDataBean: CustomData,

    ) {
        // Each kitchen setting produces a full set of tickets. With 2 settings and 3 sub-orders,
        // one printer gets 6 sub-order tickets, plus 2 delivery tickets when a delivery order
        // exists.
        for (kitchenSetting in kitchenSettings) {
            for (subOrder in subOrderList) {
                // Canceled and food_back items never reach a ticket. A null item list stays null
                // here.
                var dishesItems = subOrder.dishesItems.items?.filter {
                    it.status != "canceled" && it.status != "food_back"
                }
                val pickupCode = subOrder.pick_up_code ?: ""
                val platform = DeliveryTypeFormatter.format(subOrder.type)
                val time = subOrder.createAt

                // Build subOrderTaskId: taskId_subOrderId
                val subOrderTaskId = "${changeDataBean.taskId}_${subOrder.id}"

                // When the setting is not print-all, an item is kept if its spuId is in the spu
                // scope or any of its category ids is in the category scope. For example, scope
                // [c1] and item categories [c1, c2] keep the item.
                if (!kitchenSetting.print_product_setting.is_print_all()) {
                    dishesItems = dishesItems?.filter {
                        val categorys = it.category_list?.asSequence()?.map { ca -> ca.id }?.toList() ?: emptyList()
                        kitchenSetting.print_product_setting.spu_scope_values.contains(it.spuId) || kitchenSetting.print_product_setting.category_scope_values.intersect(categorys.toSet()).isNotEmpty()
                    }
                }

                // A ticket is sent for every sub-order even when filtering leaves no dishes. The
                // taskId_subOrderId id keeps tickets from the same task apart.
                printTicket(
                    printer.printer_brand, printer.sn, printer.printer_type, subOrderTaskId,
                    pickupCode, platform, time,
                    dishesItems,
                    printer.feed_length,
                    printer.print_width,
                    changeDataBean.addPrintWorkTimestamp,
                    printer.isPrintQrCode ?: false,
                    printer.printer_mode
                )
            }
            val order = deliveryOrder.element
            if (order != null) {
                // A thirdparty_sync order skips scope filtering and prints all its items if it is
                // not from veltalia and was not synced through orderout or deliverect. Print-all
                // settings skip filtering too. A null item list becomes empty.
                var deliveryDishesItems = if (
                    (changeDataBean.sub_type == "thirdparty_sync" && order.platform != "veltalia" && order.syncPlatform != "orderout" && order.syncPlatform != "deliverect") ||
                    kitchenSetting.print_product_setting.is_print_all()
                ) {
                    order.dishesItemInfo?.items
                } else {
                    order.dishesItemInfo?.items?.filter {
                        val categorys = it.categories?.asSequence()?.map { ca -> ca.id }?.toList() ?: emptyList()
                        kitchenSetting.print_product_setting.spu_scope_values.contains(it.spu_id) || kitchenSetting.print_product_setting.category_scope_values.intersect(categorys.toSet()).isNotEmpty()
                    }
                } ?: emptyList()
                val order_sn = order.mealNumber
                // Orders from the calrilio platform show a delivery method label, while other
                // platforms show their formatted platform name.
                val platform = if (order.platform == "calrilio") {
                    PrintDeliveryLabels.deliveryMethodName(order.deliveryMethod)
                } else {
                    DeliveryTypeFormatter.format(order.platform)
                }
                val time = order.times.orderAt
                // The delivery ticket uses the bare taskId, unlike the suffixed ids of the
                // sub-order tickets.
                printTicket(
                    printer.printer_brand, printer.sn, printer.printer_type, changeDataBean.taskId,
                    order_sn, platform, time,
                    deliveryDishesItems.map {
                        // The item price is the base fare plus the price of every value in every
                        // extra option, of any type. For example, 5 + 1 + 0.5 gives 6.5.
                        var itemPrice = it.fare.price
                        it.extraOptionList?.forEach { extraOption ->
                            extraOption.values?.forEach { optionValue ->
                                itemPrice += optionValue.price
                            }
                        }
                        // Delivery items are converted into the sub-order DishesItem shape so that
                        // both ticket kinds go through the same printTicket call. Only "option"
                        // extras become addon_options and only "needing" extras become addon_syau.
                        // Extras of any other type affect only the summed price, and the quantity
                        // is converted with toInt.
                        DishesItem(
                            quantity = it.quantity.toInt(),
                            name = it.name,
                            custom_code = it.custom_code ?: "",
                            sku_attribute = Spec(
                                id = it.sku_attribute?.id ?: "",
                                name = it.sku_attribute?.name ?: ""
                            ),
                            addon_options = it.extraOptionList?.filter { extraOption -> extraOption.type == "option" }
                                ?.map { extraOption ->
                                    ExtraOptions(
                                        name = extraOption.name,
                                        values = extraOption.values?.map { optionValue ->
                                            Values(
                                                custom_code = optionValue.custom_code,
                                                name = optionValue.name,
                                            )
                                        } ?: emptyList()
                                    )
                                },
                            addon_syau = it.extraOptionList?.filter { extraOption -> extraOption.type == "needing" }
                                ?.map { extraOption ->
                                    ExtraNeeding(
                                        name = extraOption.name,
                                        values = extraOption.values?.map { optionValue ->
                                            Values(
                                                custom_code = optionValue.custom_code,
                                                name = optionValue.name,
                                            )
                                        } ?: emptyList()
                                    )
                                },
                            itemFare = DishesFare(
                                price = itemPrice
                            )
                        )
                    },
                    printer.feed_length,
                    printer.print_width,
                    changeDataBean.addPrintWorkTimestamp,
                    printer.isPrintQrCode ?: false,
                    printer.printer_mode
                )
            }
        }
    }
}
