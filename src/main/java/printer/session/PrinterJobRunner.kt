/*
 * Runs printer communication as a repeating job. run performs one exchange and then repeats it
 * until the cancel token is cancelled, placing each exchange between mutex.lock and mutex.unlock and
 * calling delay(500L) after it. Each exchange gathers the non-null handlers and fetches status if
 * any needs it, or else flushes. It then writes all their commands in one batch and reads replies
 * until each handler is done or the time budget is spent. Any failure goes to callback.onError and
 * calls stop.
 */
package printer.session

import com.starmicronics.stario10.StarIO10Exception
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.internal.StarIO10ErrorMessage

import util.CancelToken
import util.Stopwatch

import log.Logger

import printer.response.PrinterTransport

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex

/**
 * 打印机作业运行器
 */
internal class PrinterJobRunner(mutex: Mutex) : PrinterConnectionBase(mutex) {
    override fun onStart() {
        start()
    }

    override fun onStop() {
        stop()
    }

    override fun onCancel() {
    }

    override suspend fun run(cancelToken: CancelToken) {
        // Copying the field into a local lets the null check smart-cast it and keeps one transport
        // for the whole run.
        val connection = connection
        if (connection == null) {
            Logger.of(this).log { StarIO10ErrorMessage.unknownMessage() }
            return
        }
        // The budget is in milliseconds, because it is compared with elapsedMillis. Each step gets
        // what remains: after 2,300 ms the write is given 7,700.
        val timeout = 10_000


        // A token already cancelled here means no exchange runs at all.
        if (cancelToken.isCancelled()) return

        mutex.lock(null)
        try {
            runPrintJob(connection, timeout)
        } finally {
            mutex.unlock(null)
        }

        delay(500L)
        while (!cancelToken.isCancelled()) {
            mutex.lock(null)
            try {
                runPrintJob(connection, timeout)
            } finally {
                mutex.unlock(null)
            }
            delay(500L)
        }
    }

    /**
     * A single stopwatch spans status, write and read, so all three share one budget.
     */
    private fun runPrintJob(connection: PrinterTransport, timeout: Int) {
        try {
            val stopwatch = Stopwatch()
            stopwatch.start()

            val delegates = collectDelegates()
            if (delegates.isNotEmpty()) {
                val commands = mutableListOf<Byte>()

                // One handler needing status is enough to fetch it once for all of them. Commands
                // are joined in the order status, error, receipt, cash drawer.
                var shouldPreload = false
                delegates.forEach { delegate ->
                    shouldPreload = shouldPreload or delegate.needsStatus()
                    commands.addAll(delegate.commands())
                }

                if (shouldPreload) {
                    val ioBoxInfo = connection.fetchStatus(timeout - stopwatch.elapsed().toInt())
                    for (delegate in delegates) {
                        // A stop during status delivery returns before any command is written.
                        if (!isRunning() || isStopping()) {
                            return
                        }
                        delegate.onStatus(ioBoxInfo)
                    }
                } else {
                    connection.flush()
                }

                // With no commands, nothing is written or read.
                if (commands.isNotEmpty()) {

                    connection.write(commands, timeout - stopwatch.elapsed().toInt())

                    // Reads accumulate, so each onReply sees every byte received so far rather
                    // than only the latest chunk.
                    val replyData = mutableListOf<Byte>()
                    val mutDelegates = mutableListOf<PrinterDelegate>()
                    mutDelegates.addAll(delegates)

                    // The exit test follows a read, so at least one read always happens. If a read
                    // ends at 10,001 ms, the loop exits even though handlers remain unfinished.
                    do {
                        replyData.addAll(connection.read(1024))
                        // Iterating over an array snapshot lets finished handlers be removed from
                        // the list mid-loop.
                        for (delegate in mutDelegates.toTypedArray()) {
                            if (!isRunning() || isStopping()) {
                                return
                            }
                            if (delegate.onReply(replyData)) {
                                mutDelegates.remove(delegate)
                            }
                        }
                    } while (mutDelegates.isNotEmpty() && timeout >= stopwatch.elapsed())
                }
            }
        } catch (e: Exception) {
            // Library exceptions pass to the callback unchanged. Any other exception is logged and
            // replaced by a StarIO10UnknownException, and stop is called in both cases.
            if (e is StarIO10Exception) {
                statusMonitor
                errorHandler
                receiptHandler
                cashDrawerHandler
                callback?.onError(e)
            } else {
                val error = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                Logger.of(this)
                    .log { Logger.describe(error) }
                statusMonitor
                errorHandler
                receiptHandler
                cashDrawerHandler
                callback?.onError(error)
            }
            stop()
        }
    }

    /**
     * Order is fixed and null fields are dropped, so with no handlers set the exchange does
     * nothing.
     */
    private fun collectDelegates(): List<PrinterDelegate> {
        val delegates: MutableList<PrinterDelegate?> = mutableListOf()

        delegates.add(statusMonitor)
        delegates.add(errorHandler)
        delegates.add(receiptHandler)
        delegates.add(cashDrawerHandler)

        return delegates.filterNotNull()
    }
}
