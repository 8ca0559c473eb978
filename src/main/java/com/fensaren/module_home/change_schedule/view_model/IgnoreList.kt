package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_common.request.base.BaseListModel

/**
 * 忽略列表结果的空回调。
 */
val ignoreList = { it: BaseListModel<ShiftInfoItemModel> ->

}
