package printer.model

/**
 * One printer search: it is given a listener and a search time, then launched, and reports each
 * printer it finds and, once, that it has finished. cancel ends it early.
 */
internal interface Manager {
    interface Listener {
        fun onPrinterFound(printer: PrinterManager)
        fun onFinished()
    }

    fun setListener(listener: Listener)

    /** How long a launched search runs, in milliseconds. */
    fun applySettings(discoveryTime: Int)

    fun launch()

    fun cancel()
}
