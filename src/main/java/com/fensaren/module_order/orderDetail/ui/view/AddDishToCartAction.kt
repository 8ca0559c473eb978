/*
 * Adds one ordered dish back into the shop cart, and picks how the cart entry is built from the
 * dish kind and the item's options. Combo and pizza-builder dishes are built straight from the
 * item's combo groups or topping list. A plain single-spec dish goes through confirmSimpleAdd
 * first. Everything else falls through to a general entry that carries the item's sku, the remark
 * text and the unique id held in ref. Every path that adds a dish calls addToShopCart and then
 * refreshShopCart with the same model.
 */
package com.fensaren.module_order.orderDetail.ui.view

import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.isCombo
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import kotlin.jvm.internal.Ref

/**
 * ref.element is read only when run reaches the general path, so whatever the caller stored in it
 * before run is the unique id that entry gets.
 */
private class AddDishToCartAction(
    private val entity: DishModelEntity,
    private val item: DishesItem,
    private val model: OrderDetailViewModel,
    private val menuLinks: List<SimpleResLinkItemModel>,
    private val categoryLinks: List<ResStoreCategoryEntity>,
    private val weight: String?,
    private val needsWeightInput: Boolean,
    private val ref: Ref.ObjectRef<String?>,
    private val extraText: String?,
) {
    suspend fun run() {
        // The combo check runs first, so a combo is never sent down the single-spec path even when
        // spec_type is "single". Only the combo groups and eat mode are passed; the menu and
        // category links are not.
        if (entity.isCombo()) {
            val shopCartModel = model.createShopCartModel(
                dishEntity = entity,
                comboGroups = item.comboGroups,
                // 打包信息
                changeEatMode = item.is_takeaway,
            )
            model.addToShopCart(shopCartModel)
            model.refreshShopCart(shopCartModel)
            return
        }
        if (entity.isPizzaBuilder()) {
            val shopCartModel = model.createShopCartModel(
                dishEntity = entity,
                skuID = item.skuId,
                pizzaInfo = item.toppingList,
                // 打包信息
                changeEatMode = item.is_takeaway,
                customMenuLinks = menuLinks,
                customCategoryLinks = categoryLinks,
            )
            model.addToShopCart(shopCartModel)
            model.refreshShopCart(shopCartModel)
            return
        }

        // 单规格（称重菜需已有重量）且无附加选项、非时价时尝试直接添加
        if (item.spec_type == "single" && (item.is_weight_dishes != true || (item.is_weight_dishes == true && weight != null && !needsWeightInput))) {
            val extraOptions = item.extraOptions
            val isEmptyNeedingOptions = extraOptions.isNullOrEmpty()
            val extraNeedings = item.extraNeedings
            val isEmptyNeedingSingleOptions = extraNeedings.isNullOrEmpty()

            // Any extra option group, any extra needing or an open price sends a single-spec dish
            // to the general path instead of the direct add.
            if (isEmptyNeedingOptions && isEmptyNeedingSingleOptions && item.is_open_price != true) {
                val skuData = model.getDefaultSpec()
                val res = model.confirmSimpleAdd(
                    addNow = true,
                    dishEntity = entity,
                    specList = skuData.toList(),
                )

                // When confirmSimpleAdd returns false, nothing is added, and the return below
                // still stops the general path from running.
                if (res) {
                    val shopCartModel = model.createShopCartModel(
                        dishEntity = entity,
                        // weight-dishes
                        weight = weight,
                        // 打包信息
                        changeEatMode = item.is_takeaway,
                        customMenuLinks = menuLinks,
                        customCategoryLinks = categoryLinks,
                    )
                    model.addToShopCart(shopCartModel)
                    model.refreshShopCart(shopCartModel)
                }
                return
            }
        }

        // The snapshot flag is set to true before the entry is built and added, and only on this
        // general path.
        model.selectedDishesSnapshot.value = true
        val shopCartModel = model.createShopCartModel(
            dishEntity = entity,
            skuID = item.skuId,
            // 打包信息
            changeEatMode = item.is_takeaway,
            needingRemark = extraText,
            uniqueID = ref.element,
            customMenuLinks = menuLinks,
            customCategoryLinks = categoryLinks,
        )
        model.addToShopCart(shopCartModel)
        model.refreshShopCart(shopCartModel)
    }
}
