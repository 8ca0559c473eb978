/*
 * One Star printer as the app sees it: the settings it is reached by, and open, print, status and
 * close calls that each run on the printer's own PrinterManager and are awaited by the caller.
 */
package com.starmicronics.stario10

import android.content.Context
import kotlinx.coroutines.Deferred
import printer.model.PrinterInfo
import printer.model.PrinterManager

class StarPrinter(val connectionSettings: StarConnectionSettings, context: Context) {
    private val manager = PrinterManager(connectionSettings, context)

    fun openAsync(): Deferred<Unit> = manager.open()

    /** Prints [command], the text a StarXpandCommandBuilder made. */
    fun printAsync(command: String): Deferred<Unit> = manager.printCommand(command)

    fun getStatusAsync(): Deferred<PrinterInfo> = manager.getStatusAsync()

    fun closeAsync(): Deferred<Unit> = manager.disconnectAsync()
}
