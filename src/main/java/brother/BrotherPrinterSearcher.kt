/*
 * Finds Brother label printers on the local network through the printer SDK's network search and
 * keeps those whose model is one of the given names (as the printers write them, e.g. "QL-820NWB").
 * The search blocks while it listens, so it runs on a background thread; the result is handed back
 * on the main thread: whether the search ran to its end, the SDK's error code when it did not, and
 * the printers found, in the order they answered.
 */
package brother

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.obvovan.sdk.lmprinter.Channel
import com.obvovan.sdk.lmprinter.NetworkSearchOption
import com.obvovan.sdk.lmprinter.PrinterSearchError
import com.obvovan.sdk.lmprinter.PrinterSearcher
import kotlin.concurrent.thread

class BrotherPrinterSearcher {

    /** A printer that answered the search. */
    data class NetworkPrinter(val modelName: String, val ipAddress: String, val serialNumber: String?)

    fun searchNetworkPrinters(
        context: Context,
        modelNames: Array<String>,
        onFinished: (isSuccess: Boolean, errorCode: String?, printers: List<NetworkPrinter>) -> Unit,
    ) {
        val main = Handler(Looper.getMainLooper())
        thread(name = "brother-search", isDaemon = true) {
            val result = PrinterSearcher.startNetworkSearch(context, NetworkSearchOption(searchSeconds, false)) {}
            val printers = result.channels.mapNotNull { channel ->
                val model = channel.extraInfo[Channel.ExtraInfoKey.ModelName] ?: return@mapNotNull null
                if (modelNames.none { model.contains(it) }) return@mapNotNull null
                NetworkPrinter(model, channel.channelInfo, channel.extraInfo[Channel.ExtraInfoKey.SerialNumber])
            }
            val ok = result.error.code == PrinterSearchError.ErrorCode.NoError
            main.post { onFinished(ok, if (ok) null else result.error.code.name, printers) }
        }
    }

    companion object {
        /** How long the search listens for answers, in seconds; a setting so that it can be shortened. */
        @Volatile
        var searchSeconds = 5.0
    }
}
