/*
 * Runs background polling of one delivery platform's order lists. startBackgroundPoll starts four
 * loops, each launched in viewModelScope plus its own standalone Job, so cancelling that Job stops
 * only its loop. On each tick a loop checks the token and validity state, refreshes the platform
 * status cache shared by all loops, and runs its fetch for every "veltalia" item whose status is
 * not "close". A counter of starts minus cancels lets a repeated start stop the old loops before
 * new ones begin, and onCleared cancels every loop.
 */
package com.fensaren.module_delivery.grab_food.background_poll

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusItemModel
import com.fensaren.data.delivery.common.model.DeliveryPlatformStatusModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import app.events4.EventFlowHolder
import app.ext.emitAndAwait
import com.fensaren.project_common.net.TokenManager
import validity.ValidityState
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * VeltaLia 后台数据监听
 */
class VeltaLiaBackgroundViewModel(
    private val veltaLiaRepository: VeltaLiaRepository,
    private val deliveryRepository: DeliveryRepository,
) : ViewModel() {

    /** 上一次拉取时间 */
    private var lastStatusFetchTime = 0L

    /** 上一次缓存的Deliver Platform Status 数据 */
    private var deliveryPlatformStatus: BaseModel<DeliveryPlatformStatusModel>? = null

    /**
     * Incremented by each start and decremented by each cancelAllPollTasks call. A value above 1
     * means an earlier start's loops may still hold the standalone Jobs.
     */
    private val runningPollCount = AtomicInteger(0)

    /** 启动轮询的协程 */
    private var startPollJob: Job? = null

    /** 获取备餐,配送的订单列表 */
    private var prepareOrdersJob: Job = Job()

    /** 获取即将到来的订单列表 */
    private var upcomingOrdersJob: Job = Job()

    /** 获取历史报单 */
    private var historyOrdersJob: Job = Job()

    /** 轮询需要获取订单详情的订单的job */
    private var needUpdateOrdersJob: Job = Job()

    /**
     * 取消多个任务
     */
    fun cancelAllPollTasks() {
        LogUtils.i("VeltaLia: cancelAllPollTask")
        // Each standalone Job is the parent of the loop launched with it, so cancelling it ends
        // that loop at its next suspension.
        cancelJob(prepareOrdersJob)
        cancelJob(upcomingOrdersJob)
        cancelJob(historyOrdersJob)
        cancelJob(needUpdateOrdersJob)

        runningPollCount.getAndDecrement()

    }

    // The loops run under standalone Jobs, so clearing viewModelScope alone would not stop them.
    override fun onCleared() {
        cancelAllPollTasks()
    }

    /**
     * Example: the first start moves the count from 0 to 1, so nothing is cancelled. A second
     * start moves it to 2, which cancels all four loops and drops the count back to 1, and the new
     * loops then begin.
     */
    fun cancelPollTasksIfMultiple() {
        if (runningPollCount.get() > 1) {
            LogUtils.i("VeltaLia: cancelAllPollTask")
            cancelAllPollTasks()
        }
    }

    /**
     * 安全取消协程任务
     */
    fun cancelJob(job: Job) {
        if (job.isActive) {
            LogUtils.i("VeltaLia: cancel $job")
            job.cancel()
        }
    }

    // 检查是否可以继续轮询
    private fun canPoll() = TokenManager.isTokenValid() && ValidityState.isValid()


    /**
     * 全局拉取Deliver Platform Status
     */
    private suspend fun getDeliveryPlatformStatus() {
        // The cache is refreshed when it is empty or older than 300,000 ms. For example, a fetch
        // at t=0 is reused at t=200 s and refetched at t=301 s. The time is stored before the
        // request, so loops that check during the request keep the old data.
        if (System.currentTimeMillis() - lastStatusFetchTime > 5 * 60 * 1000 || deliveryPlatformStatus == null) {
            lastStatusFetchTime = System.currentTimeMillis()
            deliveryPlatformStatus = deliveryRepository.getDeliveryPlatformStatus()
        }
    }

    /**
     * platform_status 报文:veltalia 控制轮询的开关
     *
     * 这个是服务层面的状态
     */
    private suspend fun pollVeltaLiaTask(
        platformStatus: DeliveryPlatformStatusItemModel,
        onPoll: suspend () -> Unit
    ) {
        // A "close" status emits the abnormal event and skips onPoll. Any other value emits the
        // normal event first, then polls.
        if (platformStatus.status == "close") {
            LogUtils.i("pollVeltaLiaTask: platform_status 异常")
            EventFlowHolder.events.emitAndAwait(EventModel("event_platform_service_status_abnormal"))
            return
        } else {
            EventFlowHolder.events.emitAndAwait(EventModel("event_platform_service_status_normal"))
        }
        onPoll()
    }

    /**
     * 后台获取GrabFood订单数据
     */
    fun startBackgroundPoll() {

        // This block and the loops launched in viewModelScope + job both use viewModelScope's own
        // dispatcher.
        startPollJob?.cancel()
        // Cancelling startPollJob does not stop loops that are already running, because their
        // parents are the standalone Jobs and not this coroutine.
        startPollJob = viewModelScope.launch {
            runningPollCount.incrementAndGet()

            cancelPollTasksIfMultiple()

            LogUtils.i("VeltaLia: startOrdersPoll")
            startPrepareOrdersJob()
            // The prepare loop starts one second before the others, so its first tick can fill the
            // shared status cache before they read it.
            delay(1000)
            startUpcomingOrdersJob()
            startHistoryOrdersJob()
            startNeedUpdateOrdersJob()
        }

    }

    /**
     * 获得GrabFood机制下的历史订单列表
     */
    private fun startHistoryOrdersJob(
    ) {
        // A coroutine launched under a cancelled Job is cancelled at once, so the loop needs a
        // fresh Job to run again.
        if (historyOrdersJob.isCancelled) {
            LogUtils.i("VeltaLia: ${"historyOrdersJob"}.isCancelled")
            historyOrdersJob = Job()
        }
        // Repeats every 1,800,000 ms (30 minutes).
        startOrdersPoll(viewModelScope + historyOrdersJob,
            onPoll = {
                LogUtils.i("轮询 getHistoryOrderList")
                veltaLiaRepository.getHistoryOrderList()
            }, delayMillis = 30 * 60 * 1000
        )
    }

    /**
     * 轮询获取需要更新的订单,调用订单详情接口获取状态并推送
     */
    private fun startNeedUpdateOrdersJob() {
        if (needUpdateOrdersJob.isCancelled) {
            LogUtils.i("VeltaLia: ${"needUpdateOrdersJob"}.isCancelled")
            needUpdateOrdersJob = Job()
        }
        startOrdersPoll(viewModelScope + needUpdateOrdersJob,
            onPoll = {
                LogUtils.i("轮询 getVeltaLiaOrderIdsForDetail")
                val getOrderIdsDetailModel = deliveryRepository.getVeltaLiaOrderIdsForDetail()
                getOrderIdsDetailModel?.orderIdList?.takeIf { it.isNotEmpty() }?.forEach {
                    // Null ids are skipped. Details are fetched one after another within the tick,
                    // so the next 5-minute wait starts only after the last push.
                    it?.let {
                        veltaLiaRepository.getOrderDetailAndPush(it)
                    }
                }
            }, delayMillis = 5 * 60 * 1000
        )
    }


    /**
     * 按 delayMillis 周期轮询,veltalia 平台状态正常时执行 onPoll
     */
    private fun startOrdersPoll(
        coroutineScope: CoroutineScope,
        onPoll: suspend () -> Unit,
        delayMillis: Long,
    ): Job {
        return coroutineScope.launch {
            // The delay follows the whole tick, so the interval counts from the end of one tick to
            // the start of the next. A tick where canPoll is false still waits the full delay.
            while (isActive) {
                if (canPoll()) {
                    // platformStatus 最多5分钟从网络拉取一次
                    getDeliveryPlatformStatus()
                    // onPoll runs once per "veltalia" item, so duplicate items poll more than once
                    // per tick.
                    deliveryPlatformStatus?.takeIf { it.isSuccess() }?.data?.items?.forEach {
                        // Items for other platforms are ignored. If the call fails or returns no
                        // items, nothing is polled this tick.
                        if (it.platform == "veltalia") {
                            pollVeltaLiaTask(it, onPoll)
                        }
                    }
                }
                delay(delayMillis)
            }
        }
    }

    /**
     * 短周期【20秒】获取备餐中/配送中的订单列表
     */
    private fun startPrepareOrdersJob() {

        if (prepareOrdersJob.isCancelled) {
            LogUtils.i("VeltaLia: ${"prepareOrdersJob"}.isCancelled")
            prepareOrdersJob = Job()
        }

        startOrdersPoll(viewModelScope + prepareOrdersJob,
            onPoll = {
                LogUtils.i("轮询 getPrepareAndReadyList")
                veltaLiaRepository.getPrepareAndReadyList()
            }, delayMillis = 20 * 1000
        )
    }

    /**
     * 短周期【20秒】获取即将到来的订单列表
     */
    private fun startUpcomingOrdersJob(
    ) {

        if (upcomingOrdersJob.isCancelled) {
            LogUtils.i("VeltaLia: ${"upcomingOrdersJob"}.isCancelled")
            upcomingOrdersJob = Job()
        }

        startOrdersPoll(viewModelScope + upcomingOrdersJob,
            onPoll = {
                LogUtils.i("轮询 getUpcomingOrderList")
                veltaLiaRepository.getUpcomingOrderList()
            }, delayMillis = 20 * 1000
        )
    }
}
