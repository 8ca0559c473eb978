/*
 * Applies a new auto batch settlement setting and stamps it with the current time. The stamped
 * copy goes into view model state, is persisted as JSON in PreferenceStore and is mirrored into
 * DataCacheUtil. A log event is then written, and the enable/time pair is broadcast on AppEventHub
 * last, after saving and caching.
 */
package com.fensaren.module_home.change_schedule.view_model

import app.print2.DataCacheUtil
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.change_schedule.model.AutoBatchSettlementSettingModel
import com.fensaren.module_common.model.EventModel
import event.AppEventHub
import com.fensaren.module_common.ext.emitEvent
import app.log.MBLogUtils
import preference.PreferenceStore
import com.fensaren.module_common.utils.ShopUtil
import java.util.Calendar

/**
 * 保存自动批结算设置。
 */
class SaveAutoBatchSettlementSettingCoroutine(
    val setting: AutoBatchSettlementSettingModel,
    private val model: ShiftViewModel
) {
    suspend operator fun invoke() {
        val now = Calendar.getInstance().time
        // This local shadows the constructor's setting, and its third argument replaces any
        // earlier timestamp with the current epoch milliseconds.
        val setting = AutoBatchSettlementSettingModel(setting.enable, setting.time, now.time)
        model.autoBatchSettlementSettingState.value = setting
        // This serializes the state value assigned just above, the stamped copy, under a fixed
        // preference key.
        PreferenceStore.put(
            Utils.getApp(),
            "preference_key_AutoBatchSettlementSetting",
            GsonUtils.toJson(model.autoBatchSettlementSettingState.value)
        )
        DataCacheUtil.autoBatchSettlementSetting = setting
        val userId = model.getUserRepository().getUserId()
        val shopId = ShopUtil.getShopId(model.getShopRepository())
        val shopName = ShopUtil.getShopName(model.getShopRepository())
        val shopStoreCode = ShopUtil.getStoreCode(model.getShopRepository())
        MBLogUtils.writeEvent(
            "AutoBatchSettlement",
            userId,
            shopId,
            mapOf(
                "data" to "set auto batch settlement setting, enable: ${setting.enable}, time: ${setting.time}",
                "shopName" to shopName,
                "shopStoreCode" to shopStoreCode
            )
        )
        // The broadcast copy passes only enable and time, so its third field takes the model's
        // default instead of the stamp.
        val finalSetting = model.autoBatchSettlementSettingState.value
        AppEventHub.eventFlow.emitEvent(EventModel(
                "main_event_auto_batch_settlement_config",
                AutoBatchSettlementSettingModel(finalSetting.enable, finalSetting.time)
            ))
    }
}
