/*
 * Runs the background polling for the Shopee Food delivery platform. startBackgroundPoll clears
 * any running loops and starts five repeating loops built on startPoll, each under its own
 * SupervisorJob kept in a field so cancelAllPollTask can stop it. Every loop waits 60 seconds
 * instead of working while canPoll is false. The platform loop maintains platformAbnormal and
 * openingStatus, and the two order-list loops fetch orders only while that status reads open; the
 * detail and history loops ignore it.
 */
package com.fensaren.module_delivery.shopee_food.poll

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_delivery.common.ext.requestShopee
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.shopee_food.platform.model.OpeningStatus
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import app.format.AppConfig
import app.validity.ValidityStatus
import app.events4.EventFlowBox
import app.ext.emitAndAwait
import com.fensaren.project_common.net.TokenManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ShopeePollViewModel(
    private val shopeeFoodRepository: ShopeeFoodRepository,
    private val deliveryRepository: DeliveryRepository,
) : ViewModel() {
    /**
     * Holds the parent job returned by startPoll, not the loop coroutine itself; cancelling it
     * stops the loop launched under it.
     */
    private var platformPollJob: Job? = null
    /**
     * Set only by a successful getPlatformInfo and reset to null while the platform is abnormal,
     * so a null here reads as closed.
     */
    private var openingStatus: OpeningStatus? = null
    private var platformAbnormal = false
    /**
     * Starting at 0 makes the first platform tick always run the status request.
     */
    private var lastPlatformCheckTime = 0L

    private var orderListPollJob: Job? = null
    /**
     * Stays null outside the ID region, where this loop is never started.
     */
    private var orderListToAcceptPollJob: Job? = null
    private var historyOrdersPollJob: Job? = null
    private var detailOrderPollJob: Job? = null

    //取消所有轮训任务
    fun cancelAllPollTask() {
        LogUtils.d("shopeeFood: cancelAllPollTask")

        // Each field is nulled after cancelling so the next start call builds a fresh
        // SupervisorJob rather than launching under a cancelled parent, which would end the new
        // loop at once.
        cancelJob(platformPollJob)
        platformPollJob = null

        cancelJob(orderListPollJob)
        orderListPollJob = null

        cancelJob(historyOrdersPollJob)
        historyOrdersPollJob = null

        cancelJob(detailOrderPollJob)
        detailOrderPollJob = null

        cancelJob(orderListToAcceptPollJob)
        orderListToAcceptPollJob = null
    }

    fun cancelJob(job: Job?) {
        job?.apply {
            // Jobs that have already finished or been cancelled are skipped, so only live ones are
            // logged and cancelled.
            if (isActive) {
                LogUtils.d("VeltaLia: cancel $this")
                cancel()
            }
        }
    }

    //检查平台是否营业中
    private fun isPlatformOpen(): Boolean {
        LogUtils.e("checkPlatformStatus: ${openingStatus?.display_opening_status}")
        return openingStatus?.display_opening_status == 2
    }

    //是否可以继续请求, token 和 validityStatus 都需要是有效的
    private fun canPoll(): Boolean {
        return TokenManager.isTokenValid() && ValidityStatus.isValid()
    }

    fun startBackgroundPoll() {
        viewModelScope.launch {
            // The start functions below only launch their loops and return, so these child
            // coroutines end at once while the loops keep running under their own SupervisorJobs.
            cancelAllPollTask()
            launch { startPlatformPoll() }
            launch { startOrderListPoll() }
            launch { startOrderListToAcceptPoll() }
            launch { startHistoryOrdersJob() }
            launch { startDetailOrderJob() }
        }
    }

    //轮训执行循环, job 为轮训任务的父 Job; onPoll 轮训一次执行的接口, 返回 true 则按 intervalMillis 间隔, 反之等待 60 秒
    private fun startPoll(
        job: Job?,
        intervalMillis: Long,
        onPoll: suspend () -> Boolean
    ): Job {
        // A new SupervisorJob is a child of the viewModelScope Job, so clearing the ViewModel also
        // ends the loop; a non-null job is reused as the parent.
        val parentJob = if (job == null) SupervisorJob(viewModelScope.coroutineContext[Job]) else job
        viewModelScope.launch(parentJob) {
            while (isActive) {
                if (canPoll()) {
                    val currentStatus = onPoll.invoke()
                    // Example: the order-list loop returns false while closed, so it retries after
                    // 60 000 ms instead of its 80 000 ms interval.
                    if (currentStatus) {
                        delay(intervalMillis)
                    } else {
                        delay(1000L.times(60))
                    }
                } else {
                    delay(1000L.times(60))
                }
            }
        }
        return parentJob
    }

    //获取详情订单的接口
    fun startDetailOrderJob() {
        // Runs every 300 000 ms; when the repository has no id list, the tick ends and waits the
        // full interval.
        detailOrderPollJob = startPoll(detailOrderPollJob, 1000L.times(5 * 60)) {
            val orderIdListModel = shopeeFoodRepository.getShopeeFoodOrderIdsForDetail() ?: return@startPoll true
            orderIdListModel.orderIdList?.forEach { orderIdModel ->
                if (orderIdModel == null) return@forEach
                // Null ids are skipped, and the rest are requested one after another, so one tick
                // lasts as long as all detail requests together.
                val rData = requestShopee {
                    shopeeFoodRepository.getOrderDetail(orderIdModel.orderId)
                }
                // Empty responses are skipped, so pushShopeeFoodOrderDetail only receives non-empty data.
                if (rData.isNotEmpty())
                    shopeeFoodRepository.pushShopeeFoodOrderDetail(orderIdModel, rData)
            }
            return@startPoll true
        }
    }

    //历史订单的轮训
    fun startHistoryOrdersJob() {
        // Runs every 1 800 000 ms, whatever the opening status.
        historyOrdersPollJob = startPoll(historyOrdersPollJob, 1000L.times(60 * 30)) {
            getAndPushShopeeOrderList(
                model = this@ShopeePollViewModel,
                repository = shopeeFoodRepository,
                orderType = "history",
                requestShopeeOrder = { lastId, lastTimestamp ->
                    shopeeFoodRepository.shopeeHistoryList(lastId, lastTimestamp)
                },
            )
            return@startPoll true
        }
    }

    //订单列表的轮训
    fun startOrderListPoll() {
        // While open it repeats every 80 000 ms; while closed, or before any status has been
        // stored, it returns false and waits 60 000 ms.
        orderListPollJob = startPoll(orderListPollJob, 1000L.times(80)) {
            return@startPoll if (isPlatformOpen()) {
                getAndPushShopeeOrderList(
                    model = this@ShopeePollViewModel,
                    repository = shopeeFoodRepository,
                    orderType = "normal",
                    requestShopeeOrder = { lastId, lastTimestamp ->
                        shopeeFoodRepository.shopeeOrderList(lastId, lastTimestamp)
                    },
                )
                true
            } else {
                false
            }
        }
    }

    fun startOrderListToAcceptPoll() {
        // In any other region no loop is started and the field keeps its value.
        if (AppConfig.getRegionCode() == "ID") { //只有印尼才执行
            // Same request as startOrderListPoll but with filter_type = 3 and a 20 000 ms
            // interval.
            orderListToAcceptPollJob = startPoll(orderListToAcceptPollJob, 1000L.times(20)) {
                return@startPoll if (isPlatformOpen()) {
                    getAndPushShopeeOrderList(
                        model = this@ShopeePollViewModel,
                        repository = shopeeFoodRepository,
                        orderType = "normal",
                        requestShopeeOrder = { lastId, lastTimestamp ->
                            shopeeFoodRepository.shopeeOrderList(lastId, lastTimestamp, filter_type = 3)
                        },
                    )
                    true
                } else {
                    false
                }
            }
        }
    }


    //检查平台状态, 是否可用
    fun startPlatformPoll() {
        // Ticks every 60 000 ms and always returns true, so it never uses the closed-state delay.
        platformPollJob = startPoll(platformPollJob, 60000) {
            // lastPlatformCheckTime is refreshed only after a status request that is not abnormal,
            // so while the platform is normal this request runs again after a gap over 300 000 ms.
            if (System.currentTimeMillis() - lastPlatformCheckTime > 5 * 60 * 1000) { //判断是否 5分钟之内检查过平台状态, 如果没有 则请求平台是否服务正常
                val result = deliveryRepository.getDeliveryPlatformStatus()
                val shopeePlatform =
                    result.data?.items?.filter { it.platform == "shopeefood" }
                // When several shopeefood items come back, the last one decides platformAbnormal;
                // a null or empty list keeps the previous value and emits no event.
                shopeePlatform?.forEach {
                    if (it.status == "close") { //平台异常
                        platformAbnormal = true

                        EventFlowBox.events.emitAndAwait(
                            EventModel(
                                event = "event_platform_service_status_abnormal"
                            )
                        )
                    } else {
                        platformAbnormal = false
                        EventFlowBox.events.emitAndAwait(
                            EventModel(
                                event = "event_platform_service_status_normal"
                            )
                        )
                    }
                }
                // While abnormal the time is not refreshed, so the status request repeats on every
                // 60-second tick until the platform reports normal.
                if (!platformAbnormal) {
                    lastPlatformCheckTime = System.currentTimeMillis()
                }
            }

            // Clearing openingStatus makes both order-list loops treat the platform as closed, and
            // getPlatformInfo is not called on this tick.
            if (platformAbnormal) {
                openingStatus = null
                return@startPoll true
            }

            val platformResult = requestShopee {
                shopeeFoodRepository.getPlatformInfo()
            }

            LogUtils.e("platformResult:  $platformResult")
            // A failed request keeps the previous openingStatus.
            if (platformResult.isSuccess()) {
                openingStatus = platformResult.data!!.opening_status
            }
            return@startPoll true
        }
    }
}
