/*
 * Renders a dropdown of stock actions for one dish and reports each chosen action through onChange
 * as a DishUpdateStockModel. The menu body copies the dish's SKU list, and the spec type then
 * decides between two layouts. For a multi-spec dish it shows bulk "all specs" items, picked from
 * the SKUs' current statuses, followed by one toggle item per SKU. For a single-spec dish it shows
 * one toggle driven by the dish's own status. Each click sets stock_status on the affected
 * SkuModel objects before calling onChange.
 */
package app.order.view2

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import milaNix.OrderDetailOperationMenuItemView
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.data.dish.model.DishUpdateStockSpuInfoModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.SkuModel
import com.fensaren.module_order.R
import ui.common.CommonDropdownMenu

/**
 * Visibility is controlled by the caller through expanded and onDismissRequest. Every request
 * payload holds exactly one DishUpdateStockSpuInfoModel, built from dishes.id and the affected SKU
 * ids.
 */
@Composable
fun OrderDropDownMenu(
    dishes: DishModelEntity,
    onChange: (DishUpdateStockModel) -> Unit,
    expanded: Boolean,
    onDismissRequest: () -> Unit
) {
    // Keeps the menu between 38 dp and 190 dp tall, so a dish with many SKUs gets a bounded menu
    // instead of one that grows with every spec.
    val modifier = Modifier
        .heightIn(38.dp, 190.dp)
    val offset = DpOffset(0.dp, 0.dp)
    // The zero offset places the menu at its anchor without a shift.
    CommonDropdownMenu(expanded, { onDismissRequest() }, modifier, offset = offset) {

        // ArrayList.addAll copies references, not objects, so the status writes in the click
        // handlers change the same SkuModel instances held in dishes.sku_list. A null sku_list
        // becomes an empty list.
        val allSku = ArrayList<SkuModel>()
        allSku.addAll(dishes.sku_list ?: emptyList())

        // Every spec_type other than "single", including an unexpected value, takes the multi-spec
        // layout.
        if (dishes.spec_type != "single") {
            // "Take down all" is offered while no SKU is taken down; "put away all" while none is in stock
            var noneTakenDown = true
            // Both flags start true and can only be cleared. A SKU with a status outside the three
            // checked values clears neither flag.
            var noneInStock = true
            for (sku in allSku) {
                // "delisted" counts as taken down here, just like "out_of_stock_today".
                if (sku.stock_status == "out_of_stock_today" || sku.stock_status == "delisted") {
                    noneTakenDown = false
                }
                if (sku.stock_status == "in_stock") {
                    noneInStock = false
                }
            }
            // The branch order matters for an empty SKU list: both flags stay true, so only "take
            // down all" appears, and its request carries an empty id list.
            if (noneTakenDown) {
                OrderDetailOperationMenuItemView(R.drawable.ic_takedown,
                    stringResource(R.string.order_takedown_all_spec),
                    onClick = {
                        allSku.forEach { it.stock_status = "out_of_stock_today" }
                        onChange(
                            DishUpdateStockModel(
                                stock_status = "out_of_stock_today",
                                get_change_reason = "out_of_stock",
                                spu_list = listOf(
                                    DishUpdateStockSpuInfoModel(
                                        dishes.id,
                                        allSku.map { it.id })
                                )
                            )
                        )
                    })
            } else if (noneInStock) {
                // Reached only when at least one SKU is taken down and none is "in_stock". For
                // example, two SKUs that are both "delisted" show only "put away all".
                OrderDetailOperationMenuItemView(R.drawable.ic_putaway,
                    stringResource(R.string.order_putaway_all_spec),
                    onClick = {
                        allSku.forEach { it.stock_status = "in_stock" }
                        onChange(
                            DishUpdateStockModel(
                                stock_status = "in_stock",
                                get_change_reason = "in_stock",
                                spu_list = listOf(
                                    DishUpdateStockSpuInfoModel(
                                        dishes.id,
                                        allSku.map { it.id })
                                )
                            )
                        )
                    })
            } else {
                // Mixed statuses, such as one SKU "in_stock" and one "out_of_stock_today", show
                // both bulk items. Their payloads match the single-item branches above.
                OrderDetailOperationMenuItemView(R.drawable.ic_takedown,
                    stringResource(R.string.order_takedown_all_spec),
                    onClick = {
                        allSku.forEach { it.stock_status = "out_of_stock_today" }
                        onChange(
                            DishUpdateStockModel(
                                stock_status = "out_of_stock_today",
                                get_change_reason = "out_of_stock",
                                spu_list = listOf(
                                    DishUpdateStockSpuInfoModel(
                                        dishes.id,
                                        allSku.map { it.id })
                                )
                            )
                        )
                    })

                OrderDetailOperationMenuItemView(R.drawable.ic_putaway,
                    stringResource(R.string.order_putaway_all_spec),
                    onClick = {
                        allSku.forEach { it.stock_status = "in_stock" }
                        onChange(
                            DishUpdateStockModel(
                                stock_status = "in_stock",
                                get_change_reason = "in_stock",
                                spu_list = listOf(
                                    DishUpdateStockSpuInfoModel(
                                        dishes.id,
                                        allSku.map { it.id })
                                )
                            )
                        )
                    })
            }

            // Any status other than "in_stock", "delisted" included, offers put-away. The label
            // fills the spec name into the string, falling back to an empty string when the name
            // is null. The click sets the opposite status, then sends a request for this SKU's id
            // alone. The reason is "in_stock" when putting away and "out_of_stock" when taking
            // down.
            allSku.forEach { sku ->
                OrderDetailOperationMenuItemView(if (sku.stock_status != "in_stock") R.drawable.ic_putaway else R.drawable.ic_takedown,
                    stringResource(
                        if (sku.stock_status != "in_stock") R.string.order_putaway else R.string.order_takedown,
                        sku.spec.name.orEmpty()
                    ),
                    onClick = {
                        val status = if (sku.stock_status != "in_stock") {
                            "in_stock"
                        } else {
                            "out_of_stock_today"
                        }
                        val reason = if (sku.stock_status == "in_stock") {
                            "out_of_stock"
                        } else {
                            "in_stock"
                        }
                        sku.stock_status = status
                        onChange(
                            DishUpdateStockModel(
                                stock_status = status, get_change_reason = reason,
                                spu_list = listOf(
                                    DishUpdateStockSpuInfoModel(dishes.id, listOf(sku.id))
                                )
                            )
                        )
                    })
            }
        } else {
            // The single-spec toggle reads dishes.stock_status, not the SKU statuses. The click
            // handler changes only the SKUs, so dishes.stock_status is unchanged when the click
            // handler reads it again to build the request.
            OrderDetailOperationMenuItemView(
                if (dishes.stock_status != "in_stock") {
                    // Shown when the dish status is anything other than "in_stock", including
                    // null.
                    R.drawable.ic_putaway
                } else {
                    // Only an exact "in_stock" dish status leads to the take-down icon and
                    // request.
                    R.drawable.ic_takedown
                },
                stringResource(if (dishes.stock_status != "in_stock") R.string.order_putaway_dish else R.string.order_takedown_dish),
                onClick = {
                    val target = if (dishes.stock_status != "in_stock") {
                        "in_stock"
                    } else {
                        "out_of_stock_today"
                    }
                    allSku.forEach { it.stock_status = target }
                    onChange(
                        DishUpdateStockModel(
                            stock_status = if (dishes.stock_status != "in_stock") {
                                "in_stock"
                            } else {
                                "out_of_stock_today"
                            },
                            get_change_reason = if (dishes.stock_status == "in_stock") {
                                "out_of_stock"
                            } else {
                                "in_stock"
                            },
                            spu_list = listOf(
                                DishUpdateStockSpuInfoModel(
                                    dishes.id,
                                    allSku.map { it.id })
                            )
                        )
                    )
                })
        }
    }
}
