/*
 * Holds the editable selection for one dish in the order cart: a DishModelEntity plus Compose
 * state for quantity, open and dual prices, weight, remark, take-away, gift card, chosen extras,
 * attributes, combo sub-dishes and pizza size, modifiers and toppings. Most fields are
 * MutableState, SnapshotStateList or snapshot maps, so composables reading them recompose on
 * change. The two extra-selection maps default to plain mutableMapOf, so only edits inside their
 * lists are observed, not added or removed keys. A data-class copy() is shallow and shares these
 * state holders with its source.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateMapOf
import com.fensaren.data.shop.model.DualPriceModel
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.PizzaSizeGroupItem

//选中菜品购物车
data class ShopCartModel(
    var saleNum: MutableState<Int> = mutableStateOf(0),//销售数量
    var dishModel: DishModelEntity,//单品信息类
    var selectExtraNeedingMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>> = mutableMapOf(),//必定有规格的选项
    var selectExtraOptionMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>> = mutableMapOf(),//非必定选项
    var selectSkuAttributes: SnapshotStateList<Int> = mutableStateListOf(),//属性选中位置
    var otherExtraOptionList: SnapshotStateList<ExtraModel> = mutableStateListOf(),//非必定选项
    var otherExtraNeedingList: SnapshotStateList<ExtraModel> = mutableStateListOf(),//必定有规格的选项
    var openPrice: MutableState<String> = mutableStateOf(""),//开放价
    var weight: MutableState<String> = mutableStateOf("1"),//规格、重量、时价
    var remark: MutableState<String> = mutableStateOf(""),//备注
    var isTakeAway: MutableState<Boolean> = mutableStateOf(false),//是否外带
    var seatNumber:String? = "",//当前销售菜品选择的餐桌
    var openPriceBase: MutableState<String> = mutableStateOf(""),//开放价（现金价）
    var openPriceCash: MutableState<String> = mutableStateOf(""),//双价：现金价
    var openPriceCard: MutableState<String> = mutableStateOf(""),//双价：卡价
    var dualPriceModel: DualPriceModel? = null,//双价设置
    var is_retail: MutableState<String> = mutableStateOf("1"),//"0"：称重零售
    var giftCardInfoModel: MutableState<GiftCardInfoModel?> = mutableStateOf(null),//礼品卡
    var selectProductMap: MutableMap<String, SnapshotStateList<ShopCartProductModel>?> = mutableStateMapOf(),//组合：分组key -> 选中子菜
    var selectPizzaSizeGroupItem: MutableState<PizzaSizeGroupItem?> = mutableStateOf(null),//Pizza尺寸
    var selectToppingModifierMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>?> = mutableStateMapOf(),//Pizza modifier
    var selectToppingToppingMap: MutableMap<String, SnapshotStateList<Pair<Int, SelectExtraValueModel>>?> = mutableStateMapOf(),//Pizza配料
) {
    // Declared in the body, so equals, hashCode, toString and copy() ignore it; a copy always
    // starts false.
    var comboNestedPizza: Boolean = false//组合内嵌Pizza的临时购物车
    // Also outside the constructor: every instance, copies included, gets its own holder starting
    // at 0, and the val keeps that holder fixed while its value changes.
    val comboNestedPriceDiff: MutableState<Long> = mutableStateOf(0L)//组合内嵌Pizza的尺寸差价
}
