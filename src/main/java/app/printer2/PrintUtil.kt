/*
 * Lazily builds one shared instance for printer setup. registerPrinters passes a given list
 * straight to PrinterHelper's auto-connect. initPrinter runs only on a first run with an empty
 * list: it matches bonded Bluetooth devices against names saved as JSON and hands each match to
 * onAdd.
 */
package app.printer2

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import app.print3.PrinterHelper
import app.printer.BluetoothHelper
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.PrinterEntity
import preference.PreferenceStore

class PrintUtil {
    /**
     * Lazy initialization is synchronized by default, so concurrent first calls still build one
     * instance.
     */
    companion object {
        // 按需初始化的打印工具单例
        val instance: PrintUtil by lazy { PrintUtil() }
    }
    suspend fun registerPrinters(printerList: List<PrinterEntity>) {
        // 交由 PrinterHelper 处理传入的打印机列表
        PrinterHelper.instance.autoConnectPrinter(printerList) {
        }
    }
    @SuppressLint("MissingPermission")
    suspend fun initPrinter(printerList: List<PrinterEntity>, onAdd: suspend (BluetoothDevice) -> Unit) {
        // 读取本地偏好，判断是否首次初始化并获取已保存的蓝牙打印机映射
        val application: Application = Utils.getApp()
        // Defaults to true, so a missing key counts as a first run.
        val isFirstInit = PreferenceStore.get(application, "preference_key_first_init_printer", true)
        val json = PreferenceStore.get(application, "my_printer_list", "")
        val printerMap: Map<String?, *>? = if (!StringUtils.isEmpty(json)) {
            // Malformed JSON yields null, which skips the matching below.
            try {
                @Suppress("UNCHECKED_CAST")
                GsonUtils.fromJson(json, Map::class.java) as Map<String?, *>?
            } catch (e: Exception) { null }
        } else null
        // 仅在首次初始化、传入列表为空且本地映射非空时，按名称匹配已配对的蓝牙设备
        if (isFirstInit && printerList.isEmpty() && printerMap?.isNotEmpty() == true) {
            // If this is null, no device is offered, yet the flag is still cleared.
            val bondedDevices = BluetoothHelper.getBondedDevices()
            // For example, with bonded devices A and B and saved key B, only B reaches onAdd.
            bondedDevices?.forEach { device ->
                // 设备名称在本地映射中时交给 onAdd
                if (printerMap.containsKey(device.name)) {  onAdd.invoke(device) }
            }
            // 标记已完成首次初始化
            PreferenceStore.put(application, "preference_key_first_init_printer", false)
        }
    }
}
