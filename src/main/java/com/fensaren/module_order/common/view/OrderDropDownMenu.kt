/*
 * Shows a dropdown of stock actions for one dish. When an action is picked, it first changes the
 * affected SkuModel statuses in place and then sends a DishUpdateStockModel through onChange.
 * Dishes with several specs get "all specs" items, chosen from the current SKU statuses, plus one
 * toggle per SKU. Single-spec dishes get one toggle driven by the dish's own status. Every request
 * holds a target status, a current status and a single SPU entry listing the affected SKU ids.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.data.dish.model.DishUpdateStockSpuInfoModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.SkuModel
import ui.common.CommonDropdownMenu
import com.fensaren.module_order.R
import order.OrderMenuItem

@Composable
fun OrderDropDownMenu(
    dishes:DishModelEntity,
    onChange: (DishUpdateStockModel) -> Unit,
    expanded:Boolean,
    onDismissRequest: () -> Unit){
    // Marks every SKU out_of_stock_today before calling onChange and sends every SKU id, including
    // SKUs already off sale. The current status is always the fixed "out_of_stock".
    fun takeDownAllSpecs(skus: List<SkuModel>,onChange: (DishUpdateStockModel) -> Unit, dish:DishModelEntity){
        skus.forEach {
            it.stock_status="out_of_stock_today"
        }
        onChange.invoke(DishUpdateStockModel(
            target_stock_status = "out_of_stock_today",
            current_stock_status="out_of_stock",
            spu_list = listOf(DishUpdateStockSpuInfoModel(
                spu_id=dish.id,
                sku_ids = skus.map {
                    it.id
                }
            ))
        ))

    }
    // Mirror of takeDownAllSpecs: every SKU becomes in_stock and both request statuses are
    // "in_stock".
    fun putAwayAllSpecs(skus: List<SkuModel>,onChange: (DishUpdateStockModel) -> Unit,dish: DishModelEntity){
        skus.forEach {
            it.stock_status="in_stock"
        }
        onChange.invoke(
            DishUpdateStockModel(
                target_stock_status = "in_stock",
                current_stock_status = "in_stock",
                spu_list = listOf(DishUpdateStockSpuInfoModel(
                    spu_id = dish.id,
                    sku_ids = skus.map {
                        it.id
                    }
                ))
            )
        )
    }
    fun toggleSkuStock(skuModel: SkuModel,onChange: (DishUpdateStockModel) -> Unit,dish:DishModelEntity){
        // both statuses are derived from the status before the toggle
        val targetStatus = if(skuModel.stock_status =="in_stock") "out_of_stock_today" else "in_stock"
        // For example, an in_stock SKU gives target out_of_stock_today and current out_of_stock.
        // Any other status, such as delisted, gives in_stock for both.
        val currentStatus = if(skuModel.stock_status =="in_stock") "out_of_stock" else "in_stock"
        skuModel.stock_status = targetStatus
        onChange.invoke(
            DishUpdateStockModel(
                target_stock_status = targetStatus,
                current_stock_status = currentStatus,
                spu_list = listOf(DishUpdateStockSpuInfoModel(
                    spu_id = dish.id,
                    sku_ids = listOf(skuModel.id)
                ))
            )
        )
    }
    // The choice is keyed on dish.stock_status, not on the SKUs. Only the SKUs are changed here;
    // dish.stock_status keeps its old value. If sku_list was null, the request carries an empty
    // SKU id list.
    fun toggleDishStock(skuModels: List<SkuModel>,onChange: (DishUpdateStockModel) -> Unit,dish: DishModelEntity){
        skuModels.forEach {
            it.stock_status =  if(dish.stock_status !="in_stock") "in_stock" else "out_of_stock_today"
        }
        onChange.invoke(
            DishUpdateStockModel(
                target_stock_status = if(dish.stock_status !="in_stock") "in_stock" else "out_of_stock_today",
                current_stock_status = if(dish.stock_status =="in_stock") "out_of_stock" else "in_stock",
                spu_list = listOf(DishUpdateStockSpuInfoModel(
                    spu_id = dish.id,
                    sku_ids = skuModels.map {
                        it.id
                    }
                ))
            )
        )
    }
   // Height is held between 38dp and 190dp, so long SKU lists are capped at that height, and the
   // menu sits at zero offset.
   CommonDropdownMenu(
       expanded = expanded,
       onDismissRequest = {onDismissRequest()},
       modifier = Modifier.heightIn(min=38.dp,max=190.dp),
       offset = DpOffset(x=0.dp,y=0.dp)
   ){
       // The list holds the entity's own SkuModel objects, so the helpers' status writes reach the
       // entity. A null sku_list leaves it empty.
       val skus = mutableListOf<SkuModel>()
       dishes.sku_list?.let { skus.addAll(it)}
       // Any spec_type other than "single", null included, takes the multi-spec branch.
       if(dishes.spec_type!="single"){
           var canTakeDownAll = true
           var canPutAwayAll = true
           // Statuses [in_stock, delisted] clear both flags, so both "all" items show. [in_stock,
           // in_stock] shows only take-down-all. [out_of_stock_today, delisted] shows only
           // put-away-all. An empty list keeps both flags true and shows take-down-all with no SKU
           // ids.
           skus.forEach {
               if(it.stock_status == "out_of_stock_today"||it.stock_status == "delisted"){
                   canTakeDownAll = false
               }
               if(it.stock_status=="in_stock"){
                   canPutAwayAll = false
               }
           }
           if(canTakeDownAll){
               OrderMenuItem(
                   icon = R.drawable.ic_takedown,
                   title = stringResource(id=R.string.order_takedown_all_spec),
                   onClick = {takeDownAllSpecs(skus,onChange,dishes)}
               )
           }else if(canPutAwayAll){
               OrderMenuItem(
                   icon = R.drawable.ic_putaway,
                   title = stringResource(id=R.string.order_putaway_all_spec),
                   onClick = {putAwayAllSpecs(skus,onChange,dishes)}
               )
           }else{
               OrderMenuItem(
                   icon = R.drawable.ic_takedown,
                   title = stringResource(id=R.string.order_takedown_all_spec),
                   onClick = {takeDownAllSpecs(skus,onChange,dishes)}
               )
               OrderMenuItem(
                   icon = R.drawable.ic_putaway,
                   title = stringResource(id=R.string.order_putaway_all_spec),
                   onClick = {putAwayAllSpecs(skus,onChange,dishes)}
               )
           }
          // Each SKU is offered put-away unless it is exactly in_stock, and its spec name is
          // passed as the string's format argument.
          skus.forEach { skuModel->
              OrderMenuItem(
                  icon = if(skuModel.stock_status!="in_stock") R.drawable.ic_putaway else R.drawable.ic_takedown ,
                  title = stringResource(id=if(skuModel.stock_status!="in_stock") R.string.order_putaway else R.string.order_takedown,skuModel.spec.name.orEmpty()),
                  onClick = {toggleSkuStock(skuModel, onChange = onChange,dishes)}
              )
          }
       }else{
           //单规格菜品
           OrderMenuItem(
               icon = if(dishes.stock_status!="in_stock") R.drawable.ic_putaway else R.drawable.ic_takedown ,
               title = stringResource(id=if(dishes.stock_status!="in_stock") R.string.order_putaway_dish else R.string.order_takedown_dish),
               onClick = {toggleDishStock(skus, onChange = onChange,dishes)}
           )
       }
   }
}
