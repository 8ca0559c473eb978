/*
 * Holds the state that a printer job shares: the transport, four handler delegates, an error
 * callback, and the mutex that subclasses take around each exchange. Setting printerModel rebuilds
 * all four handlers with no callbacks, and each apply method rebuilds one handler with the given
 * callback. So the model must be set before callbacks are applied, or they are discarded. Each
 * factory failure is logged and rethrown as a StarIO10UnknownException.
 */
package printer.session

import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.internal.StarIO10ErrorMessage

import util.BaseJob

import printer.model.CashDrawerCallback
import printer.model.ErrorCallback
import printer.model.ReceiptCallback
import printer.model.StatusCallback

import log.Logger

import printer.response.PrinterTransport

import kotlinx.coroutines.sync.Mutex

/**
 * 打印机连接基类
 */
internal abstract class PrinterConnectionBase(
    val mutex: Mutex
) : BaseJob() {

    /**
     * PrinterJobRunner logs and returns without doing any I/O while this is null.
     */
    var connection: PrinterTransport? = null
    /**
     * A factory result that is null, or not of the expected handler type, leaves the field null
     * because of the safe cast. The job then skips that handler.
     */
    var statusMonitor: StatusMonitor? = null
    var errorHandler: ErrorHandler? = null
    var receiptHandler: ReceiptHandler? = null
    var cashDrawerHandler: CashDrawerHandler? = null
    /**
     * Receives every error raised during an exchange.
     */
    var callback: PrinterCallback? = null

    var printerModel: StarPrinterModel = StarPrinterModel.Unknown
        set(value) {
            // The backing field is assigned before the handlers are rebuilt, so later
            // applyReceiptHandler and applyCashDrawerHandler calls read the new model.
            field = value
            try {
                statusMonitor =
                    PrinterHandlerFactory.createStatusMonitor(null) as? StatusMonitor

                errorHandler =
                    PrinterHandlerFactory.createErrorHandler(null) as? ErrorHandler

                receiptHandler =
                    PrinterHandlerFactory.createReceiptHandler(null, value) as? ReceiptHandler

                cashDrawerHandler =
                    PrinterHandlerFactory.createCashDrawerHandler(null, value) as? CashDrawerHandler
            } catch (e: Exception) {
                // The caught exception is not kept. A new StarIO10UnknownException carrying the
                // library's message is logged and thrown in its place, and the same pattern
                // repeats in every apply method.
                val error = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
                Logger.of(this)
                    .log { Logger.describe(error) }
                throw error
            }
        }

    /**
     * 开启
     */
    abstract fun onStart()

    /**
     * 结束
     */
    abstract fun onStop()

    /**
     * Replaces only the status monitor, leaving the other three handlers as they were.
     */
    fun applyStatusMonitor(callback: StatusCallback?) {
        try {
            statusMonitor =
                PrinterHandlerFactory.createStatusMonitor(callback) as? StatusMonitor
        } catch (e: Exception) {
            val error = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this)
                .log { Logger.describe(error) }
            throw error
        }
    }

    fun applyErrorHandler(callback: ErrorCallback?) {
        try {
            errorHandler = PrinterHandlerFactory.createErrorHandler(callback) as? ErrorHandler
        } catch (e: Exception) {
            val error = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this)
                .log { Logger.describe(error) }
            throw error
        }
    }

    fun applyReceiptHandler(callback: ReceiptCallback?) {
        try {
            receiptHandler = PrinterHandlerFactory.createReceiptHandler(callback, printerModel) as? ReceiptHandler
        } catch (e: Exception) {
            val error = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this)
                .log { Logger.describe(error) }
            throw error
        }
    }

    fun applyCashDrawerHandler(callback: CashDrawerCallback?) {
        try {
            cashDrawerHandler =
                PrinterHandlerFactory.createCashDrawerHandler(callback, printerModel) as? CashDrawerHandler
        } catch (e: Exception) {
            val error = StarIO10UnknownException(StarIO10ErrorMessage.unknownMessage())
            Logger.of(this)
                .log { Logger.describe(error) }
            throw error
        }
    }

    /**
     * 清除代理
     *
     * @param delegates
     */
    fun clearDelegates(delegates: List<*>) {
        // Rebuilds every handler with a null callback, so later replies are no longer reported to
        // the callbacks applied before.
        applyStatusMonitor(null)
        applyErrorHandler(null)
        applyCashDrawerHandler(null)
        applyReceiptHandler(null)

        for (delegate in delegates) {
        }
    }

}
