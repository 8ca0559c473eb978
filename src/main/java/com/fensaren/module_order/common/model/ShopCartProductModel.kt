/*
 * Holds one cart line's chosen options as Compose state: sale count, add-ons, pizza size, topping
 * modifiers and toppings. It also derives a string key from those options, so two lines with the
 * same configuration produce the same key. deepCopy gives an edit session its own state holders
 * and lists, while product and dishComboModel stay shared references. shopCartProductId is rebuilt
 * from the current selections on every read, so it changes whenever a selection changes.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.PizzaSizeGroupItem

/**
 * Each map goes from a group key to a list of (id, count) pairs, and a list may be null. Null
 * lists, empty lists and zero-count entries have no effect on the ID.
 */
data class ShopCartProductModel(
    var saleNum: MutableState<Int> = mutableStateOf(0),
    var dishComboModel: DishComboModel,
    var product: DishComboProductModel,
    var selectModifierAddonMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>?> = mutableMapOf(),
    var isEdit: Boolean = false, // 标记当前是否为编辑状态
    var editSourceShopCartProductId: String? = null, // 编辑时记录原始加入购物车的ID
    var selectPizzaSizeGroupItem: MutableState<PizzaSizeGroupItem?> = mutableStateOf(null),
    var selectToppingModifierMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>?> = mutableMapOf(),
    var selectToppingToppingMap: MutableMap<String, SnapshotStateList<Pair<Int, SelectExtraValueModel>>?> = mutableStateMapOf()
) {
    /**
     * 深拷贝，选中状态与列表均复制为新的实例
     */
    fun deepCopy(): ShopCartProductModel {
        // Gives saleNum and the pizza size new MutableState holders, so changing them on the copy
        // does not recompose or change the original. Non-null lists are copied into new snapshot
        // lists, and null lists stay null.
        return ShopCartProductModel(
            saleNum = mutableStateOf(saleNum.value),
            dishComboModel = this.dishComboModel,
            product = this.product,
            selectModifierAddonMap = this.selectModifierAddonMap.mapValues { (_, list) ->
                list?.let { mutableStateListOf<Pair<Int, Int>>().apply { addAll(it) } }
            }.toMutableMap(),
            isEdit = this.isEdit,
            editSourceShopCartProductId = this.editSourceShopCartProductId,
            selectPizzaSizeGroupItem = mutableStateOf(this.selectPizzaSizeGroupItem.value),
            selectToppingModifierMap = this.selectToppingModifierMap.mapValues { (_, list) ->
                list?.let { mutableStateListOf<Pair<Int, Int>>().apply { addAll(it) } }
            }.toMutableMap(),
            selectToppingToppingMap = this.selectToppingToppingMap.mapValues { (_, list) ->
                list?.let {
                    // Toppings need an extra step because each SelectExtraValueModel is a separate
                    // object. Copying only the list would leave both instances pointing at the
                    // same models.
                    mutableStateListOf<Pair<Int, SelectExtraValueModel>>().apply {
                        // copy() gives each pair a new model, so later edits to the copy's entries
                        // do not reach the original.
                        addAll(it.map { (id, model) ->
                            id to model.copy()
                        })
                    }
                }
            }.toMutableMap()
        )
    }

    /**
     * 获取当前购物车中的唯一标识ID
     * dishComboModel 不参与ID生成
     */
    val shopCartProductId: String
        get() {
            // 1. 获取当前商品的 AddOn 原始排序（一级属性名/Group Name）
            val extraOrder = product.modifier_add_ons_list?.map { it.id } ?: emptyList()

            // 2. AddOn 部分 (一级属性：groupName : 二级属性：addon_id-addon_num)
            val addonValuesStr = selectModifierAddonMap
                .mapNotNull { (groupName, list) ->
                    // mapNotNull: 自动过滤掉逻辑判断为 null 的项
                    val valueStr = list
                        ?.filter { it.second > 0 }
                        ?.sortedBy { it.first }
                        ?.joinToString(",") { "${it.first}-${it.second}" } ?: ""

                    // A group whose list is null or holds only zero counts is dropped. For
                    // example, {"g1":[(5,2),(3,1)], "g2":[(7,0)]} yields only "g1:3-1,5-2".
                    if (valueStr.isNotEmpty()) {
                        "$groupName:$valueStr"
                    } else {
                        null // 返回 null 会被 mapNotNull 捕获并剔除
                    }
                }
                .sortedBy { groupName ->
                    val index = extraOrder.indexOf(groupName.substringBefore(':'))
                    // Groups follow the product's modifier_add_ons_list order. Keys not found
                    // there move to the end, and sortedBy is stable, so those keys keep the map's
                    // iteration order among themselves.
                    if (index == -1) Int.MAX_VALUE else index
                }
                .joinToString(";")

            // 3. Pizza Size 部分
            val sizeValuesStr = selectPizzaSizeGroupItem.value?.size_id ?: ""

            // 4. Topping-Modifiers 部分 (分组key : 二级属性：addon_id-addon_num)
            val toppingModifiersStr = selectToppingModifierMap
                .mapNotNull { (groupName, list) ->
                    val valueStr = list
                        ?.filter { it.second > 0 }
                        ?.sortedBy { it.first }
                        ?.joinToString(",") { "${it.first}-${it.second}" } ?: ""
                    // These groups are ordered alphabetically by the whole "group:values" string
                    // rather than by product order, so map insertion order cannot change the ID.
                    if (valueStr.isNotEmpty()) {
                        "$groupName:$valueStr"
                    } else null
                }
                .sorted()
                .joinToString(";")

            // 5. Topping-Toppings 部分 (分组key : 二级属性：topping_id-topping_num-level_id-portion)
            val toppingsStr = selectToppingToppingMap
                .mapNotNull { (groupName, list) ->
                    val valueStr = list
                        ?.filter { it.second.quantity > 0 }
                        ?.sortedBy { it.first }
                        ?.joinToString(",") {
                            // A null level_id or portion becomes an empty field, so (12, quantity
                            // 1, no level, no portion) gives "12-1--".
                            val (id, model) = it
                            "$id-${model.quantity}-${model.level_id ?: ""}-${model.portion?.value ?: ""}"
                        } ?: ""
                    // Together the five parts give, for example, "P|g1:3-1,5-2|S||". An empty
                    // section still keeps its separator, so each field stays in a fixed position.
                    if (valueStr.isNotEmpty()) {
                        "$groupName:$valueStr"
                    } else null
                }
                .sorted()
                .joinToString(";")

            // 6. 组合生成 ID
            // 格式：ProductID|ModifierAddons|SizeID|ToppingModifiers|Toppings
            return "${product.id}|$addonValuesStr|$sizeValuesStr|$toppingModifiersStr|$toppingsStr"
        }
}
