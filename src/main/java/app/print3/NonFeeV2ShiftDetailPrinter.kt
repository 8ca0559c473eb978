package app.print3

import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The shift report of a shift that is not fee-V2 on a text printer (ShiftDetailPrintJob); fee-V2
 * shifts print through ShiftDetailPrinter. The caller suspends until the report has been sent.
 */
internal object NonFeeV2ShiftDetailPrinter {

    suspend fun printShiftDetail(
        detail: PrintShiftDetailModel,
        typeList: List<String>,
        deviceSn: String,
        printerEntity: PrinterEntity,
        customCurrencySymbol: String
    ) {
        withContext(Dispatchers.IO) {
            ShiftDetailPrintJob(deviceSn, printerEntity, detail, typeList, customCurrencySymbol)
        }
    }
}
