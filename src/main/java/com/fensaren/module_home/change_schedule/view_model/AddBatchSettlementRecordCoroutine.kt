/*
 * Saves one batch-settlement record for the current day through the change-schedule repository,
 * then writes a log event describing it. The constructor fields hold the record contents.
 * ShiftViewModel supplies the repositories used to store the record and to look up the user and
 * shop. invoke is a suspend function, so it must run inside a coroutine.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.blankj.utilcode.util.TimeUtils
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import app.format.TimezoneDateManager
import app.log.MBLogUtils
import com.fensaren.module_common.utils.ShopUtil

/**
 * 添加批结算记录。
 */
class AddBatchSettlementRecordCoroutine(
    val storeId: String,
    val status: Boolean,
    val amount: Long,
    val deviceId: String,
    val reasonType: Int,
    val autoBatchSettlement: Boolean,
    private val model: ShiftViewModel
)  {
    suspend operator fun invoke() {
        val now = TimeUtils.getNowDate()
        // The record keeps only the day as a yyyyMMdd string; the exact times go into the two
        // System.currentTimeMillis fields.
        val formatNow = TimezoneDateManager.formatDate(now, "yyyyMMdd")
        // The insert runs before any logging, so the log event is written only after the insert
        // call returns without throwing.
        model.getChangeScheduleRepository().insertAutoBatchSettlement(
            AutoBatchSettlementEntity(
                null,
                storeId,
                formatNow,
                status,
                amount,
                deviceId,
                reasonType,
                autoBatchSettlement,
                System.currentTimeMillis(),
                System.currentTimeMillis()
            )
        )
        val encodeEmployeeId = model.getUserRepository().getUserId()
        // Despite its name, shopId holds ShopUtil.getShopName's result and is logged under
        // shopName; the constructor's storeId is the store argument.
        val shopId = ShopUtil.getShopName(model.getShopRepository())
        val shopStoreCode = ShopUtil.getStoreCode(model.getShopRepository())
        MBLogUtils
            .writeEvent(
                "PAX",
                encodeEmployeeId,
                storeId,
                mapOf(
                    "data" to "addBatchSettlementRecord, status: $status,",
                    "shopName" to shopId,
                    "shopStoreCode" to shopStoreCode,
                    "deviceId" to deviceId,
                    "autoBatchSettlement" to autoBatchSettlement,
                    "reasonType" to reasonType,
                    "amount" to amount
                )
            )
    }
}
