package com.fensaren.module_order.common.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel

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
)
