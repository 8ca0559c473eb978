/*
 * Runs a minute-by-minute loop that starts a batch shift settlement when the formatted current
 * time equals a configured start time, and raises an alert when no automatic settlement has
 * happened for over a day. State lives in Ref holders passed in by the caller: settled, lastNow
 * and lastRun are shared with the caller and written here. Each pass writes a one-time start log,
 * runs an hourly overdue check, runs the settlement on a time match, and then sleeps a minute
 * before refreshing lastNow and lastRun. The loop ends only when the given scope is no longer
 * active.
 */
package com.fensaren.module_home.change_schedule.view_model

import android.app.Activity
import com.fensaren.module_common.utils.ShopUtil
import app.eventflow.ToastState
import app.ext.emitAndAwait
import app.log.MBLogUtils
import app.print2.DataCacheUtil
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.module_common.model.EventModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import preference.PreferenceStore

/**
 * 自动批量结算循环任务
 *
 * **业务背景**：
 * - 定时检查当前时间与设置的自动结算时间
 * - 当时间匹配时，自动执行批量班次结算
 * - 支持详细的日志记录
 *
 * **执行逻辑**：
 * 1. 每分钟检查一次当前时间
 * 2. 如果当前时间等于设置的结算时间，则执行批量结算
 * 3. 记录详细的执行日志
 * 4. 记录超过24小时未执行的情况
 *
 * **日志与告警**：
 * - 记录循环开始日志
 * - 记录任务不运行超过24小时的错误
 *
 * @property settled 是否已记录开始日志的标志（引用类型）
 * @property shiftViewModel 班次视图模型，用于执行批量结算操作
 * @property enabled 是否启用自动批量结算功能
 * @property startTime 自动结算开始时间
 * @property lastNow 上次检查的时间（格式化后的字符串）
 * @property activity 当前Activity实例，用于执行批量结算操作
 * @property lastRun 上次检查的时间
 * @property format 时间格式化器，用于时间比较
 *
 * @see ShiftViewModel.checkAndBatchSettlement 执行批量结算的方法
 */
internal class AutoBatchSettlementLoop(
    private val settled: Ref.BooleanRef,
    private val shiftViewModel: ShiftViewModel,
    private val enabled: Boolean,
    private val startTime: String,
    private val lastNow: Ref.ObjectRef<String>,
    private val activity: Activity,
    private val lastRun: Ref.ObjectRef<Date>,
    private val format: SimpleDateFormat,
) {
    /**
     * 运行自动批量结算循环任务
     *
     * **执行流程**：
     * 1. 初始化循环变量
     * 2. 进入循环，每分钟执行一次
     * 3. 检查当前时间与设置的结算时间是否匹配
     * 4. 如果匹配，执行批量结算操作
     * 5. 记录详细的执行日志
     * 6. 等待下一次检查
     *
     * **日志记录**：
     * - 记录循环开始日志
     * - 记录时间检查日志
     * - 记录批量结算执行日志
     * - 记录超过24小时未执行的错误日志
     *
     * **退出条件**：
     * - 协程不再活跃时退出循环
     *
     * @param scope 协程作用域，用于管理循环任务
     */
    suspend fun run(
        scope: CoroutineScope,
    ) {
        // Counts loop passes since the last hourly check. With one pass per minute delay, it
        // reaches 60 on the 61st pass, about an hour after start.
        var minuteCount = 0
        while (true) {
            // The scope is checked once per pass, at the top, so an exit is seen only before a
            // pass begins.
            if (!scope.isActive) {
                break
            }

            // 记录循环开始日志（仅第一次）
            if (!settled.element) {
                // The start event carries the enabled flag and start time this loop was built
                // with.
                MBLogUtils.writeEvent(
                    "AutoBatchSettlement",
                    shiftViewModel.getUserRepository().getUserId3(),
                    ShopUtil.getShopId(shiftViewModel.getShopRepository()),
                    mapOf(
                        "data" to "start auto batch settlement scheduled task, enable: $enabled, startTime: $startTime",
                        "shopName" to ShopUtil.getShopName(shiftViewModel.getShopRepository()),
                        "shopStoreCode" to ShopUtil.getStoreCode(shiftViewModel.getShopRepository())
                    )
                )

                // Because settled is a shared Ref, the start log is written once for all loops
                // given the same holder.
                settled.element = true
            }

            // Taken before the minute delay, so this instant is used both for the overdue test and
            // as the recorded settlement time.
            val currentCalendar = Calendar.getInstance()

            // 每60分钟检查一次结算状态
            if (minuteCount == 60) {
                // Falls back to settingTime when no automatic settlement has been recorded yet. If
                // both are null, the !! throws a NullPointerException.
                val autoBatchSettlementSetting =
                    shiftViewModel.autoBatchSettlementSettingState.value

                // 获取最后一次自动结算时间或设置时间
                val lastAutoSettlementTime =
                    autoBatchSettlementSetting.lastAutoSettlementTime
                        ?: shiftViewModel.autoBatchSettlementSettingState.value.settingTime!!

                // minuteCount is exactly 60 here, so the logged hour value is always 1.
                MBLogUtils.writeEvent(
                    "AutoBatchSettlement",
                    "",
                    "",
                    mapOf(
                        "data" to "check AutoBatchSettlementPeriodically by hour: ${minuteCount / 60}",
                        "shopName" to ShopUtil.getShopName(shiftViewModel.getShopRepository()),
                        "shopStoreCode" to ShopUtil.getStoreCode(shiftViewModel.getShopRepository()),
                        "start time" to shiftViewModel.autoBatchSettlementSettingState.value.time,
                        "setting time" to shiftViewModel.autoBatchSettlementSettingState.value.settingTime,
                        "last autoSettlement time" to shiftViewModel.autoBatchSettlementSettingState.value.lastAutoSettlementTime
                    )
                )

                // 检查是否超过24小时未执行
                if (currentCalendar.timeInMillis - lastAutoSettlementTime.time > 24 * 60 * 60 * 1000) {
                    // The overdue threshold is 86,400,000 ms, which is 24 hours. For example, a
                    // last settlement 25 hours ago is 90,000,000 ms old and triggers the alert.
                    // The toast event is awaited before the error is logged.
                    ToastState.getEventFlow().emitAndAwait(EventModel(
                            "main_event_auto_batch_settlement_error"
                        ))

                    // The now value is the last formatted loop time, not currentCalendar.
                    MBLogUtils.writeEvent(
                        "AutoBatchSettlement",
                        shiftViewModel.getUserRepository().getUserId3(),
                        ShopUtil.getShopId(shiftViewModel.getShopRepository()),
                        mapOf(
                            "data" to "auto batch settlement scheduled task did not run more than 24 hours, startTime: $startTime, now: ${lastNow.element}",
                            "shopName" to ShopUtil.getShopName(shiftViewModel.getShopRepository()),
                            "shopStoreCode" to ShopUtil.getStoreCode(shiftViewModel.getShopRepository())
                        )
                    )
                }

                // After the reset, the increment below makes the count 1, so later checks run
                // every 60 passes.
                minuteCount = 0
            }

            // Incremented before the time match, whether or not a check ran.
            minuteCount++

            // 检查当前时间是否等于设置的结算时间
            if (lastNow.element == startTime) {
                // lastNow is refreshed only after each delay. On the first pass it still holds the
                // caller's value, so the equality test there uses that value.
                MBLogUtils.writeEvent(
                    "AutoBatchSettlement",
                    shiftViewModel.getUserRepository().getUserId3(),
                    ShopUtil.getShopId(shiftViewModel.getShopRepository()),
                    mapOf(
                        "data" to "Auto batch settlement running......",
                        "shopName" to ShopUtil.getShopName(shiftViewModel.getShopRepository()),
                        "shopStoreCode" to ShopUtil.getStoreCode(shiftViewModel.getShopRepository())
                    )
                )

                // 执行批量结算
                shiftViewModel.checkAndBatchSettlement(activity, true)

                // Writes the new time into the existing state object instead of emitting a new
                // value. This moves the base of the 24-hour check forward.
                val autoBatchSettlementSetting =
                    shiftViewModel.autoBatchSettlementSettingState.value

                // 更新最后一次自动结算时间
                autoBatchSettlementSetting.lastAutoSettlementTime =
                    currentCalendar.time

                // 保存设置
                PreferenceStore.put(
                    Utils.getApp(),
                    "preference_key_AutoBatchSettlementSetting",
                    GsonUtils.toJson(
                        shiftViewModel.autoBatchSettlementSettingState.value
                    )
                )
                // The same setting is stored both as JSON in preferences and in DataCacheUtil's
                // cache.
                DataCacheUtil.instance.setAutoBatchSettlementSetting(
                    shiftViewModel.autoBatchSettlementSettingState.value
                )
            }

            // 等待1分钟后继续检查
            delay(60000)

            // 更新时间检查记录
            val now = Date()
            // lastRun is not read in this loop; it is only published through the shared holder.
            lastRun.element = now
            // The string produced by format is what the next pass compares with startTime. A match
            // therefore depends on the pattern giving that exact text on some per-minute tick.
            lastNow.element = format.format(now)
        }
    }

}
