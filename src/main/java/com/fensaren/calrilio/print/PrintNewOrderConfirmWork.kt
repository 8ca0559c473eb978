/*
 * Loads an order's details and hands a kitchen print job to the view model. The outer invoke
 * fetches either a delivery order (when order_type contains "online") or an in-store sub-order. It
 * then passes the nested class's invoke to launchPrintOrderDetails, which supplies the kitchen
 * setting and the printer. The nested invoke filters dishes by the kitchen setting's product scope
 * and calls printWork once for each order it holds. Delivery dishes are first converted into
 * DishesItem, with option prices added to the item price.
 */
package com.fensaren.calrilio.print

import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.order.model.detail_v2.Values
import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_common.utils.ShopUtil
import util.isTrue
import app.print3.OrderLabels
import app.print3.DeliveryMethodText
import kotlinx.coroutines.CoroutineScope

class PrintNewOrderConfirmWork(
    private val viewModel: AutoPrintViewModel,
    private val data: CustomData
) {

    /**
     * The outer invoke fills only one of the two orders. The print settings and printer arrive as
     * invoke arguments rather than constructor values.
     */
    class PrintOrderDetailsWork(
        private val viewModel: AutoPrintViewModel,
        private val subOrderModel: SubOrderModel?,
        private val deliveryOrderDetail: DeliveryOrderDetailModel?,
        private val data: CustomData
    ) {


        suspend fun invoke(
            receiptSetting: ReceiptSetting,
            kitchenSetting: KitchenSetting,
            printer: PrinterEntity
        ) {

            // Dishes with status "canceled" or "food_back" are dropped before the scope filter. A
            // null item list stays null and is passed to printWork as is.
            subOrderModel?.let { order ->

                var list = order.dishesItems.items?.filter { it.status != "canceled" && it.status != "food_back" }

                // 不是全部打印 需要判断
                if (!kitchenSetting.print_product_setting.is_print_all) {
                    // A dish is kept when its spuId is in the SPU scope or any of its category ids
                    // is in the category scope. A dish with no categories can only match by SPU.
                    list = list?.filter {
                        val cateList = it.category_list?.map { it.id } ?: emptyList()
                        kitchenSetting.print_product_setting.spu_scope_values.contains(it.spuId)
                                || kitchenSetting.print_product_setting.category_scope_values.intersect(
                            cateList.toSet()
                        ).isNotEmpty()
                    }
                }

                // A null pick-up code becomes an empty string and a null QR flag becomes false.
                viewModel.printWork(
                    printer.sn,
                    printer.printer_type,
                    data.taskId,
                    order.pick_up_code ?: "",
                    OrderLabels.typeName(order.type),
                    order.createAt,
                    list,
                    printer.feed_length,
                    printer.print_width,
                    data.addPrintWorkTimestamp,
                    printer.isPrintQrCode ?: false

                )
            }


            // Unlike the sub-order path, no status filter is applied here, and a null item list
            // becomes an empty list.
            deliveryOrderDetail?.let { orderDetail ->


                var data = if (kitchenSetting.print_product_setting.is_print_all) {
                    orderDetail.dishesItemInfo?.items
                } else {
                    // 部分打印
                    orderDetail.dishesItemInfo?.items?.filter {
                        val cateList = it.categories?.map { it.id } ?: emptyList()
                        kitchenSetting.print_product_setting.spu_scope_values.contains(it.spu_id)
                                || kitchenSetting.print_product_setting.category_scope_values.intersect(cateList.toSet()).isNotEmpty()
                    }
                } ?: emptyList()


                val pickCode = orderDetail.mealNumber
                // Orders whose platform is "calrilio" are labelled by delivery method, and other
                // platforms by OrderLabels for the platform value.
                val typeName = if (orderDetail.platform == "calrilio") {
                    DeliveryMethodText.getDeliveryMethodText(orderDetail.deliveryMethod)
                } else {
                    OrderLabels.typeName(orderDetail.platform)
                }


                // this.data refers to the CustomData field, because the local dish list named data
                // shadows it.
                viewModel.printWork(
                    printer.sn,
                    printer.printer_type,
                    this.data.taskId,
                    pickCode,
                    typeName,
                    orderDetail.times.orderAt,
                    data.map { item ->

                        val price = item.fare.price + (item.extraOptionList?.let {
                            // Adds every option value's price to the fare price. For example, fare
                            // 1200 with option values priced 100 and 50 gives 1350, and quantity
                            // is not multiplied in.
                            var option_price = 0L
                            it.forEach { option ->
                                option.values?.forEach {
                                    option_price += it.price
                                }
                            }
                            option_price
                        } ?: 0L)

                        // The quantity goes through toInt. A missing sku attribute gives a Spec
                        // with an empty id and name, and option values keep only their names.
                        DishesItem(
                            quantity = item.quantity.toInt(),
                            name = item.name,
                            spec = Spec(
                                item.sku_attribute?.id ?: "",
                                item.sku_attribute?.name ?: ""
                            ),
                            extraOptions = item.extraOptionList?.map { op ->
                                ExtraOptions(
                                    option_name = op.name, values = op.values?.map { op1 ->
                                        Values(value = op1.name)
                                    } ?: emptyList()
                                )
                            } as ArrayList<ExtraOptions>?,
                            fare = DishesFare(
                                price = price
                            )
                        )
                    },
                    printer.feed_length,
                    printer.print_width,
                    this.data.addPrintWorkTimestamp,
                    printer.isPrintQrCode ?: false
                )

            }
        }
    }


    /**
     * The delivery path looks up order_id, while the other path looks up extend_id under the
     * current shop id. A failed sub-order result leaves both orders null, so the print callback
     * prints nothing.
     */
    suspend operator fun invoke(scope: CoroutineScope) {

        var subOrder: SubOrderModel? = null
        var deliverOrder: DeliveryOrderDetailModel? = null

        if (data.order_type.contains("online").isTrue()) {
            deliverOrder = viewModel.deliveryRepository.getDeliveryOrderDetail(data.order_id)
        } else {
            viewModel.orderRepository.getNewSubOrderDetail(
                data.extend_id,
                ShopUtil.getShopId(viewModel.shopRepository)
            ).also {
                if (it.isSuccess) {
                    subOrder = it.getOrNull()
                }
            }

        }

        // A bound reference to the nested invoke is passed, so the view model decides when it runs
        // and with which settings and printer.
        viewModel.launchPrintOrderDetails(
            PrintOrderDetailsWork(
                viewModel,
                subOrder,
                deliverOrder,
                data
            )::invoke
        )

    }

}
