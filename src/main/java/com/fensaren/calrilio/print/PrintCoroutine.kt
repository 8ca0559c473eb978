/*
 * Queues receipt print jobs for one print request on every universal receipt printer of the
 * current shop. For each printer it first records the printer's retry flag in the shared
 * PrinterStatusManager map. It then walks either the printer's kitchen settings (for
 * "remove_dish_receipt" and "preparation" sources) or its order settings (for all other sources).
 * Only receipt settings whose paper_type equals the resolved print type are kept. Each kept
 * setting with a positive count is handed to addPrintWork together with a lambda that builds a
 * kitchen or shop print task.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.CustomData
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import app.print3.PrinterHelper
import com.fensaren.module_common.utils.ShopUtil

/**
 * Holds the inputs of a single print request, while viewModel supplies the repositories and the
 * task factories; print is a suspend function, so it must run inside a coroutine.
 */
class PrintCoroutine(
    private val printKey: String,
    private val orderSource: String,
    private val customData: CustomData,
    private val viewModel: AutoPrintViewModel,
) {
    /**
     * 创建小票打印任务列表
     */
    suspend fun print() {
        // Resolved once per call and reused as the paper_type filter for every printer, so
        // settings for other paper types never queue work.
        val printType = PrinterHelper.resolvePrintType(printKey, orderSource, customData)
        // Printers are looked up by the ShopUtil shop id, while each queued job gets its shop id
        // from userRepository instead.
        val list =
            viewModel.printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId(viewModel.shopRepository))
        // The retry map is keyed by serial number and written before any setting is checked, so a
        // printer that queues no job still gets an entry; with duplicate serials, the last printer
        // wins.
        list.forEach { printer: PrinterEntity ->
            PrinterStatusManager.instance.printerRetryMap[printer.sn] =
                printer.isRetry
            // 小票打印

            if (orderSource == "remove_dish_receipt" || orderSource == "preparation") {
                // 备菜、退菜小票，按厨房设置打印
                printer.print_setting.kitchen_setting_list?.forEachIndexed { kitchenIndex, kitchenItem ->
                    kitchenItem.receipt_setting?.filter { it.paper_type == printType }
                        ?.forEachIndexed { index, receipt ->
                            val count=receipt.count
                            // Settings with a count of zero or less queue nothing; the count
                            // itself is not passed on here, only the whole receipt setting.
                            if (count > 0) {

                                // The trailing lambda receives a value from addPrintWork and
                                // forwards it as the last task argument; the shop id falls back to
                                // an empty string when there is no user info.
                                viewModel.printStatusWorkListRepository.addPrintWork(
                                    selvaRioDao = viewModel.printerRepository.selvaRioDao,
                                    printerEntity = printer,
                                    customData = customData,
                                    shopId = viewModel.userRepository.getUserInfo()?.user?.shopId ?: "",
                                    printSetting = receipt,
                                ) {
                                    // index is the position within the filtered list, not within
                                    // receipt_setting: for settings [A:X, B:Y, C:X] and print type
                                    // X, C gets index 1.
                                    viewModel.KitchenPrintTask(
                                        printer,
                                        index,
                                        kitchenIndex,
                                        receipt,
                                        printType,
                                        printKey,
                                        kitchenItem,
                                        it
                                    )
                                }
                            }
                        }
                }
            } else {
                // 订单小票，按订单设置打印
                printer.print_setting.order_setting_list?.forEach { item ->
                    val operatingId = viewModel.userRepository.getUserInfo()?.user?.userId
                    // Merchant-triggered orders from the setting that disallows other devices'
                    // orders print only on a tablet run by the same operator; when that fails, no
                    // receipt from that setting is queued.
                    if (!item.isPrintOtherDeviceOrder && customData.trigger_source == "merchant") {
                        // This return skips only the current order setting; the printer's other
                        // settings are still checked. Example: same operator but device_type "pos"
                        // skips it.
                        if (customData.operator_id != operatingId || customData.device_type != "tablet") {
                            return@forEach
                        }
                    }
                    item.receipt_setting?.filter { it.paper_type == printType }
                        ?.forEach { receipt ->
                            val isThirdPartyOrEmenu =
                                customData.trigger_source == "e-menu" ||
                                        customData.trigger_source == "thirdparty" ||
                                        customData.trigger_source == "system"

                            // The order-type exclusion applies only when the setting disallows
                            // non-merchant orders, the trigger is e-menu, thirdparty or system,
                            // and the source is "order"; otherwise every matching receipt goes on
                            // to the count check.
                            if (!item.isPrintNotMerchantPlaceOrder
                                && isThirdPartyOrEmenu
                                && orderSource == "order"
                            ) {
                                // 非商家下单且未开启打印时，以下订单类型不打印
                                val conditions = listOf(
                                    // 堂食点餐且堂食或自配送
                                    customData.order_type == "in_store" &&
                                            (customData.sub_type == "in_store" || customData.sub_type == "self_delivery"),
                                    // 堂食点餐且自取
                                    customData.order_type == "in_store"
                                            && customData.sub_type == "take_away",
                                    // 堂食点餐且第三方外卖录入
                                    customData.order_type == "in_store"
                                            && customData.sub_type == "thirdparty_delivery_input",
                                    // 线上单，同步三方外卖
                                    customData.order_type == "online"
                                            && customData.sub_type == "thirdparty_sync",
                                    // 线上单，自取单
                                    customData.order_type == "online"
                                            && customData.sub_type == "self_pick_up",
                                    // 线上单，配送单
                                    customData.order_type == "online"
                                            && customData.sub_type == "self_delivery",
                                    // 线上单，同步三方外卖
                                    customData.order_type == "online"
                                            && customData.sub_type == "thirdparty_sync"
                                )
                                // Here return@forEach targets the innermost receipt loop, so one
                                // matching condition skips just this receipt; for example an
                                // "e-menu" order with order_type "online" and sub_type
                                // "self_pick_up" is dropped.
                                if (conditions.any { it }) {
                                    return@forEach
                                }
                            }
                            val count=receipt.count
                            if (count > 0) {
                                viewModel.printStatusWorkListRepository.addPrintWork(
                                    selvaRioDao = viewModel.printerRepository.selvaRioDao,
                                    printerEntity = printer,
                                    customData = customData,
                                    shopId = viewModel.userRepository.getUserInfo()?.user?.shopId ?: "",
                                    printSetting = receipt,
                                ) {
                                    // Unlike kitchen tasks, shop tasks get no setting indexes,
                                    // only the receipt, type, key, printer and the value from
                                    // addPrintWork.
                                    viewModel.ShopPrintTask(
                                        receipt,
                                        printType,
                                        printKey,
                                        printer,
                                        it
                                    )
                                }
                            }

                        }
                }

            }

        }

    }


}
