package app.print3

import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 交接班明细打印类: the shift report of a fee-V2 shift on a text printer (printShiftReport); the
 * other shifts print through NonFeeV2ShiftDetailPrinter.
 */
internal object ShiftDetailPrinter {

    suspend fun printShiftDetail(
        detail: PrintShiftDetailModel,
        typeList: List<String>,
        deviceSn: String,
        printerEntity: PrinterEntity,
        customCurrencySymbol: String
    ) {
        // The job is built on the IO dispatcher, so the caller suspends until construction returns
        // and its own thread is not blocked.
        withContext(Dispatchers.IO) {
            printShiftReport(deviceSn, printerEntity, detail, typeList, customCurrencySymbol)
        }
    }
}
