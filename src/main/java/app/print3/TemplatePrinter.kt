/*
 * Turns a list of CommonPrintModel lines into a print job for a configured printer. printInBatches
 * splits the lines into chunks and passes each chunk to printForBrand, which chooses a path by
 * printer brand. Universal printers get bytes built by ReceiptBuilder, sent over LAN or through
 * PrinterService. Star printers get the raw lines through StarPrinterController. isRtlLayout,
 * backed by isHebrewLanguage, supplies the right-to-left flag for the universal path, and
 * getInstance hands out one shared instance.
 */
package app.print3

import androidx.core.text.TextUtilsCompat
import com.fensaren.data.printer.common_template.CommonPrintModel
import app.starprinter.StarPrinterController
import app.printer2.PrinterService
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.printer.common_template.CommonPrintType
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import receipt.ReceiptBuilder
import util.BooleanUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Random

class TemplatePrinter() {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)



    companion object{

        // The instance is built on the first getInstance call, and SYNCHRONIZED mode means
        // concurrent first calls still create only one object.
        private val instanceLazy: Lazy<TemplatePrinter> = lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            TemplatePrinter()
        }

        fun getInstance()=instanceLazy.value


    }

    /**
     * True when the default locale lays out right to left, or when isHebrewLanguage reports Hebrew
     * even though the default locale does not.
     */
    fun isRtlLayout(): Boolean {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == android.util.LayoutDirection.RTL || isHebrewLanguage()
    }
    
    /**
     * Prefers the language applied inside the app and falls back to the app context language. Only
     * a code starting with iw counts. Any exception is treated as Hebrew, so a failed lookup
     * switches receipts to right-to-left.
     */
    fun isHebrewLanguage(): Boolean {
        return try {
            if(LanguageUtils.isAppliedLanguage()) {
                LanguageUtils.getAppliedLanguage().language.lowercase(Locale.getDefault()).startsWith("iw")
            } else {
                return LanguageUtils.getAppContextLanguage().language.lowercase(Locale.getDefault()).startsWith("iw")
            }
        } catch (e: Exception) {
            true
        }
    }

    /**
     * 每100行分批打印，每批末尾追加一个空白行
     */
    fun printInBatches( printerEntity: PrinterEntity,items: List<CommonPrintModel>) {
        // For example, 250 lines become chunks of 100, 100 and 50, each sent with one extra blank
        // line. That gives three printForBrand calls of 101, 101 and 51 lines, and an empty list
        // sends nothing.
        items.chunked(100).forEach { chunk ->
            val startBatchList = chunk.toMutableList().apply {
                val newPrintLine = CommonPrintModel(type = CommonPrintType.Test, content = " ", bold = false)
                add(newPrintLine)
            }
            printForBrand(printerEntity, startBatchList)
        }
    }

    fun printForBrand(printerEntity: PrinterEntity, items: List<CommonPrintModel>){

        // Brands other than universal and star match neither branch, and nothing is printed.
        if(printerEntity.printer_brand == "universal") {
            // Only zero selects 58 mm; any other print_width value selects 80 mm.
            val widthMm = if(printerEntity.print_width == 0) 58 else 80
            val rtlLayout = isRtlLayout()
            // Resolution defaults to 180dpi when unset. The manual width is passed only when
            // isResolutionManually is true and is 0 otherwise; manual mode with a null width also
            // gives 0.
            val bitmapData = ReceiptBuilder.buildBytes(items, widthMm, rtlLayout, printerEntity.printerResolution ?: "180dpi", if(BooleanUtils.isTrue(printerEntity.isResolutionManually))(printerEntity.manuallyWidth?:0) else 0)
            // A random integer, possibly negative, serves as both task id and log id and is not
            // checked for uniqueness.
            val logId = Random().nextInt().toString()

            // LAN printers take the bitmap through PrinterConnectionManager. Every other
            // connection type gets the raw bytes through PrinterService.writeBytes.
            if (printerEntity.printer_type == "lan") {
                PrinterConnectionManager.sendData( PrinterInfoModel(sn = printerEntity.sn , connectType = PrinterConnectType.lan),
                    PrintDataModel(data = bitmapData, printerTaskId = logId),
                    logId
                )
            }else {
                PrinterService.writeBytes( bitmapData,
                    printerEntity.sn,
                    logId,
                    connectType = printerEntity.printer_type)
            }

        }

        else if(printerEntity.printer_brand == "star"){

            // Star printers receive print_width as stored, not converted to millimetres, under the
            // same resolution and manual-width rules as the universal path.
            StarPrinterController.launchPrintJob(
                items,
                printerEntity.sn,
                printerEntity.print_width,
                printerEntity.printer_type,
                null,
                printerEntity.printerResolution ?: "180dpi",
                if (BooleanUtils.isTrue(printerEntity.isResolutionManually)) (printerEntity.manuallyWidth ?: 0) else 0
            )

        }

    }





}
