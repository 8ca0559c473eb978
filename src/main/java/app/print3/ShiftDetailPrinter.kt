package app.print3

import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.export_db.entity.PrinterEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 交接班明细打印类
 */
internal object ShiftDetailPrinter {

    suspend fun printShiftDetail(
        detail: PrintShiftDetailModel,
        typeList: List<String>,
        deviceSn: String,
        printerEntity: PrinterEntity,
        customCurrencySymbol: String
    ) {
        // The print action is created on the IO dispatcher, and the caller suspends until that
        // construction returns.
        withContext(Dispatchers.IO) {
            ShiftReportPrintAction(deviceSn, printerEntity, detail, typeList, customCurrencySymbol)
        }
    }
}
