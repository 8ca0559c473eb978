/*
 * Keeps shop printers connected and resends failed print work while a bound service runs. onCreate
 * builds a PrinterServiceBinder from the injected repositories and calls startSync, and onBind
 * hands that same binder to clients. startSync starts two GlobalScope jobs. The first connects
 * each printer once and records its name and retry flag in PrinterStatusManager. The second runs
 * two loops: one resends recent failed tasks every minute, and one syncs task status and prunes
 * old records every ten minutes. onDestroy calls cancelJobs, which stops both jobs and every
 * coroutine launched inside them.
 */
package com.fensaren.calrilio.print.service

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.printing.PrintingDataFormat
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.work.PrintStatusWorkListRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import dagger.hilt.android.AndroidEntryPoint
import events.PrintWorkEvents
import ext.orFalse
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.printer2.PrinterService
import app.printer2.PrinterConnectionService
import user.UserRepository
import util.StringChecks

@AndroidEntryPoint
class PrinterStatusService : Hilt_PrinterStatusService() {

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var printerRepository: PrinterRepository

    @Inject
    lateinit var printerStatusRepository: PrintStatusWorkListRepository

    /**
     * Stays null until onCreate runs, so onBind returns whatever binder onCreate has stored.
     */
    private var printerServiceBinder: PrinterServiceBinder? = null


    override fun onBind(intent: Intent?): IBinder? {
        return printerServiceBinder
    }

    /**
     * Holds the repositories and application context that the background jobs need, so clients
     * that bind get the same object whose jobs are running.
     */
    class PrinterServiceBinder(
        private val userRepository: UserRepository,
        private val printerRepository: PrinterRepository,
        private val printerStatusRepository: PrintStatusWorkListRepository,
        private val context: Context
    ) : Binder() {
        /**
         * Handles for the two GlobalScope jobs that startSync sets. They are kept only so that
         * cancelJobs can stop the work, since GlobalScope ties nothing to the service's lifetime.
         */
        var syncJob: Job? = null
        var retryJob: Job? = null

        /**
         * When no user info is available, the printer list is queried with an empty shop id rather
         * than being skipped. The retry loops differ here: they skip the round when the shop id is
         * null.
         */
        private suspend fun loadPrinters(): List<PrinterEntity> {
            val shopId = userRepository.getUserInfo()?.user?.shopId ?: ""
            return printerRepository.getPrinters(shopId)
        }

        /**
         * Asks the repository for one printer's tasks since timeLimit and keeps only those that
         * qualify for a resend. Each kept task is either emitted as custom data or decoded and
         * sent to PrinterService once per copy.
         */
        private suspend fun assemblyPrintTask(shopId: String, printerSn: String, timeLimit: Long) {
            // The cutoff is ten minutes ago, since 10 × 60 × 1000 = 600000 ms. A task added eleven
            // minutes ago is dropped even though the caller's 20-minute timeLimit still covers it.
            val expiredTime = System.currentTimeMillis() - 10 * 60 * 1000
            // A task must be marked for fail-retry, must be at most ten minutes old, and must have
            // been retried 0 to 4 times. A task with retry_count 5 is never resent from here.
            val pendingTasks = printerStatusRepository.updatePrintWorkStatusAt(
                printerRepository.selvaRioDao,
                shopId,
                printerSn,
                timeLimit
            ).filter { task ->
                task.printWorkFailRetry.orFalse()
                        && task.addWorkTimestamp >= expiredTime
                        && (task.customData?.retry_count ?: 0) < 5
            }

            for (task in pendingTasks) {
                val jsonContent = task.models

                // Tasks with no model JSON can still carry custom data, which is handed to the
                // customDataFlow collectors. Tasks with neither are skipped without a resend.
                if (jsonContent.isNullOrEmpty()) {
                    task.customData?.let {
                        PrintWorkEvents.customDataFlow().emit(task)
                    }
                    continue
                }

                // 解析为队列对象
                val printingDataFormat =
                    Gson().fromJson<PrintingDataFormat>(
                        jsonContent,
                        object : TypeToken<PrintingDataFormat>() {}.type
                    )

                // A missing count means one copy. A count of 0 or less makes the loop below send
                // nothing.
                val totalCount = printingDataFormat.count ?: 1

                // 发送到打印队列
                for (i in 0 until totalCount) {
                    // The task id is suffixed only when there are several copies. Taking "T1" as
                    // an example, a count of 3 gives "T1_0", "T1_1" and "T1_2", and a count of 1
                    // keeps "T1". A null or empty id becomes "" for every copy.
                    var taskId = printingDataFormat.taskId
                    if (taskId.isNullOrEmpty()) {
                        taskId = ""
                    } else if (totalCount > 1) {
                        taskId = "${taskId}_$i"
                    }
                    val printMode = printingDataFormat.printMode ?: ""
                    val printerResolution = printingDataFormat.printerResolution ?: "180dpi"
                    // Passes the original add timestamp as the id and sets isRetry, so the print
                    // call can tell this is a resend of stored work. A missing
                    // printMode becomes "" and a missing resolution becomes "180dpi".
                    PrinterService.printModels(
                        models = printingDataFormat.models,
                        deviceSn = printingDataFormat.deviceSn,
                        brand = printingDataFormat.brand,
                        paperSize = printingDataFormat.printWidth,
                        connectType = printingDataFormat.connectType,
                        shopId = printingDataFormat.shopId,
                        orderId = printingDataFormat.orderId,
                        subOrderId = printingDataFormat.subOrderId,
                        printerTaskId = taskId,
                        id = task.addWorkTimestamp,
                        isRetry = true,
                        printMode = printMode,
                        printerResolution = printerResolution,
                        blankSize = printingDataFormat.manuallyPaperWidthPx
                    )
                }
            }

        }

        fun startSync() {
            // Clears the status cache before loading printers, then runs a single connection
            // pass. This job ends after the loop; it does not repeat.
            syncJob = GlobalScope.launch(Dispatchers.IO) {
                PrinterStatusManager.instance.statusMap.clear()
                val printers = loadPrinters()
                if (printers.isNotEmpty()) {
                    // 连接打印机，并记录其名称和重试标记
                    for (printer in printers) {
                        // Only universal and brother printers are connected here and recorded in
                        // the status maps. Star printers are connected through PrinterConnectionService but
                        // skip the name and flag recording. Printers of any other brand are
                        // ignored.
                        if (printer.printer_brand == "universal" || printer.printer_brand == "brother") {

                            // A serial that is not an IP address and is not a tspl printer is
                            // handled only when its type is usb: it is disconnected first, then
                            // reconnected. Other non-IP, non-tspl types get no connection attempt
                            // here. An IP serial or a tspl printer goes through
                            // PrinterConnectionManager instead.
                            if (!StringChecks.isIpAddress(printer.sn) && printer.printer_command_type != "tspl") {
                                if (printer.printer_type == "usb") {
                                    PrinterConnectionService.disconnect(printer.sn) // 先断开，重新连接
                                    PrinterConnectionService.connectPrinterAsync(printer)
                                }
                            } else {
                                PrinterConnectionManager.connectAsync(
                                    PrinterInfoModel(
                                        sn = printer.sn, // 连接时，单独传入sn
                                        connectType = PrinterConnectType.valueOfSafe(
                                            printer.printer_type,
                                            printer.sn
                                        ),
                                        brandName = printer.printer_brand,
                                        printerCommandType = printer.printer_command_type,
                                        printerMode = printer.printer_mode,
                                    ),
                                    connectAndClose = false,
                                    onSuccess = {},
                                    onFail = {}
                                )
                            }
                        } else {
                            if (printer.printer_brand == "star") {
                                PrinterConnectionService.connectStarPrinter(printer, context)
                            }
                            continue
                        }
                        // The name and retry flag are keyed by serial, so a later printer with the
                        // same serial overwrites the earlier entry. A null isRetry is stored as
                        // false.
                        PrinterStatusManager.instance.printerNames[printer.sn] = printer.name
                        PrinterStatusManager.instance.printerRetryMap[printer.sn] =
                            printer.isRetry.orFalse()
                    }
                }

            }

            // Both loops below are children of retryJob. The callback launches use the loop's own
            // scope, so cancelling retryJob stops all of them.
            retryJob = GlobalScope.launch(Dispatchers.IO) {
                // 打印机重试打印逻辑
                launch {
                    // The first pass waits a full minute before starting. The time window is then
                    // twenty minutes, since 20 × 60 × 1000 = 1200000 ms.
                    while (true) {
                        delay(60000) // 延迟一分钟再重试
                        val timeLimit = System.currentTimeMillis() - 20 * 60 * 1000
                        val printers = loadPrinters()
                        val retryPrinters = printers.filter { it.isRetry.orFalse() }
                        // isRetry true selects retry printers and isRetry false selects sync
                        // printers. A printer whose isRetry is null falls into neither list and
                        // gets no work from this loop.
                        val syncPrinter = printers.filter { it.isRetry == false }

                        if (retryPrinters.isNotEmpty()) {
                            val shopId = userRepository.getUserInfo()?.user?.shopId
                            if (shopId != null) {
                                for (printer in retryPrinters) {
                                    // 只处理 universal 品牌的打印机
                                    if (printer.printer_brand != "universal") continue
                                    // A non-IP retry printer is resent without a connection step.
                                    // An IP printer is connected first, but only when the manager
                                    // is not already busy with it; a busy printer waits for the
                                    // next minute.
                                    if (!StringChecks.isIpAddress(printer.sn)) {
                                        assemblyPrintTask(shopId, printer.sn, timeLimit)
                                    } else if (!PrinterConnectionManager.isBusy(printer.sn)) {
                                        PrinterConnectionManager.connectAsync(
                                            PrinterInfoModel(
                                                sn = printer.sn, // 连接时，单独传入sn
                                                connectType = PrinterConnectType.valueOfSafe(
                                                    printer.printer_type,
                                                    printer.sn
                                                ),
                                                brandName = printer.printer_brand,
                                                printerCommandType = printer.printer_command_type,
                                                printerMode = printer.printer_mode,
                                            ),
                                            connectAndClose = false,
                                            onSuccess = {
                                                launch(Dispatchers.IO) {
                                                    assemblyPrintTask(shopId, printer.sn, timeLimit)
                                                }
                                            },
                                            onFail = {
                                                launch(Dispatchers.IO) {
                                                    // When the connection fails, no resend happens. The
                                                    // repository is called for the same window with the
                                                    // extra true argument instead.
                                                    printerStatusRepository.updatePrintWorkStatusAt(
                                                        printerRepository.selvaRioDao,
                                                        shopId,
                                                        printer.sn,
                                                        timeLimit,
                                                        true
                                                    )
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                        }
                        // 定时检测
                        if (syncPrinter.isNotEmpty()) {
                            val shopId = userRepository.getUserInfo()?.user?.shopId
                            if (shopId != null) {
                                for (printer in syncPrinter) {
                                    // Each sync printer gets its own coroutine, so one slow
                                    // repository call does not hold up the others or the next
                                    // minute's pass.
                                    launch(Dispatchers.IO) {
                                        printerStatusRepository.updatePrintWorkStatusAt(
                                            printerRepository.selvaRioDao,
                                            shopId,
                                            printer.sn,
                                            timeLimit
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // 店铺打印机任务更新
                launch(Dispatchers.IO) {
                    // Runs once right after start and then every ten minutes. Each pass uses a
                    // fresh twenty-minute window, and rounds where the shop id is null are
                    // skipped.
                    while (true) {
                        // 定时同步当前店铺二十分钟内正在打印的任务
                        val syncTimeLimit = System.currentTimeMillis() - 20 * 60 * 1000
                        val shopId = userRepository.getUserInfo()?.user?.shopId
                        if (shopId != null) {
                            printerStatusRepository.updatePrintWorkStatus(
                                printerRepository.selvaRioDao,
                                shopId,
                                syncTimeLimit
                            )
                            // 再执行删除 5小时之前的打印记录
                            val deleteTimeLimit = System.currentTimeMillis() - 60 * 60 * 1000 * 5
                            printerStatusRepository.deletePrintWork(
                                printerRepository.selvaRioDao,
                                shopId,
                                deleteTimeLimit
                            )
                        }
                        // The wait is ten minutes, since 10 × 60 × 1000 = 600000 ms.
                        delay(10 * 60 * 1000)
                    }
                }
            }
        }

        // 取消所有定时器任务
        fun cancelJobs() {
            // Both calls are null-safe, so this works even if startSync never ran.
            syncJob?.cancel()
            retryJob?.cancel()
        }

    }

    override fun onCreate() {
        super.onCreate()
        // Built after super.onCreate because Hilt fills the lateinit repository fields in that
        // call. Starting sync here means the jobs run from service creation, whether or not any
        // client binds.
        printerServiceBinder =
            PrinterServiceBinder(
                userRepository,
                printerRepository,
                printerStatusRepository,
                applicationContext
            )
        printerServiceBinder?.startSync()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this call, the GlobalScope jobs would keep looping after the service is gone.
        printerServiceBinder?.cancelJobs()
    }
}
