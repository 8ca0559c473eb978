package app.printer.log2

import app.common.util.PadLogUtils
import com.blankj.utilcode.util.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PrinterLog {
    /**
     * print_time  打印时间
     * shop_id  店铺ID
     * order_id  订单ID
     * paper_type  打印票据类型
     * print_count  打印张数
     * print_result  打印结果：Success/Failed
     * content  打印内容
     * print_type  触发打印的方式：自动 Auto / 手动 Manual
     * request_user_id  操作人的ID
     * connect_type   连接方式，默认蓝牙Bluetooth
     *  printer_id 打印机ID
     */
    suspend fun sendLog(
        shopId: String,
        userId: String,
        orderId: String,
        paperType: String,
        printCount: Int,
        printResult: Int = 1,//成功1 失败0
        content: String,
        printType: Int, // 1:自动打印 2：手动打印
        connectType: String = "Bluetooth",
        printerId: String,
    ) = withContext(Dispatchers.IO) {
        // Only 1 maps to Success or Auto. Any other printResult, including 0, is sent as Failed,
        // and any other printType as Manual.
        val params = mapOf(
            "print_time" to TimeUtils.getNowString(),
            "shop_id" to shopId,
            "order_id" to orderId,
            "paper_type" to paperType,
            "print_count" to printCount,
            "print_result" to if (printResult == 1) "Success" else "Failed",
            "content" to content,
            "print_type" to if (printType == 1) "Auto" else "Manual",
            "request_user_id" to userId,
            "connect_type" to connectType,
            "printer_id" to printerId
        )
        PadLogUtils.sendEventLog("print", params)
    }
}
