/*
 * Owns a single AclasScaler instance, creates it with the shared listener, and uses it to connect,
 * tare, zero and list devices. Weight readings and connection changes are not returned to the
 * caller. They are pushed into ScaleState: the listener writes readings and clears state on
 * disconnect, while connect and disconnect set connectedState themselves. Connection attempts run
 * on a new plain Thread, so their callbacks arrive off the caller's thread. Each method that takes
 * an Activity creates the scaler first if none exists, so any of them can be called before
 * connect.
 */
package app.scale

import android.app.Activity
import com.example.scaler.AclasScaler
import ext.orFalse
import ui.AppLogger

class ScaleConnector {
  private var scaler: AclasScaler? = null

  // 秤事件回调
  private val listener = object : AclasScaler.AclasScalerListener {
    override fun onRcvData(info: AclasScaler.WeightInfoNew) {
      // 只做状态更新
      ScaleState.updateWeight(info)
    }
    override fun onError(code: Int, message: String) { AppLogger.log("AclasScaler onError $message") }
    override fun onDisConnected() {
      AppLogger.log("AclasScaler onDisConnected ")
      // 断开时清理
      ScaleState.connectedState.value = false
      ScaleState.reset()
    }
    override fun onUpdateProcess(progress: Int, total: Int) { }
    override fun onConnected() {
      AppLogger.log("AclasScaler onConnected ")
      // Resets the scale as soon as the connection is reported, as connect also does after a
      // successful AclasConnect.
      scaler?.AclasReset()
      ScaleState.connectedState.value = true
    }
  }

  fun readDeviceId(activity: Activity): String {
    if (scaler == null) {
      scaler = createScaler(activity)
    }
    val uniqueDeviceId = scaler?.AclasReadId()
    // An empty string is returned when there is no scaler or the read gives null.
    return uniqueDeviceId ?: ""
  }

  /**
   * 连接设备：优先连接 defaultDevice，未找到时连接第一个端口，
   * 连接结果通过 onConnectSuccess 回调
   */
  fun connect(activity: Activity, defaultDevice:String,onConnectSuccess: (Boolean) -> Unit, onUpdateUSB: (String) -> Unit) {
    // 已连接则先断开，再重新创建 scaler
    if (scaler != null && scaler?.AclasIsConnect().orFalse()) {
      scaler?.AclasDisconnect()
    }
    // A fresh instance is built on every call and replaces the previous one, whether or not that
    // one was connected.
    scaler = createScaler(activity)
    val listDevice = arrayListOf<String>()
    val connectSize = scaler?.getCommList(listDevice) ?: 0
    if (connectSize > 0) {
      // The saved port is matched by exact name, and its position in the enumerated list is the
      // index passed to AclasConnect.
      val deviceIndex = listDevice.indexOfFirst { deviceName -> deviceName == defaultDevice }
      if (deviceIndex>=0) {
        Thread {
          val result = scaler?.AclasConnect(deviceIndex)
          // A result of 0 or -4 counts as connected; any other value, or null when there is no
          // scaler, counts as failure.
          val connectStatus = result == 0||result == -4
          if (connectStatus) {
            scaler?.AclasReset()
          }
          // onConnectSuccess runs on this worker thread, before connectedState is set.
          onConnectSuccess(connectStatus)
          // 在工作线程直接置状态值（StateFlow 线程安全）
          ScaleState.connectedState.value = connectStatus
        }.start()
      } else {
        // USB 连接
        Thread {
          // When the saved name is not among the ports, the first enumerated port (index 0) is
          // used instead.
          val usbResult = scaler?.AclasConnect(0)
          val usbConnectStatus = usbResult == 0||usbResult == -4
          if (usbConnectStatus) {
            scaler?.AclasReset()
            // The fallback port's name is passed to onUpdateUSB only when that connection
            // succeeds.
            onUpdateUSB.invoke(listDevice[0])
          }
          onConnectSuccess(usbConnectStatus)
          ScaleState.connectedState.value = usbConnectStatus
        }.start()
      }
    } else {
      // With no ports found, failure is reported at once on the caller's thread and no thread is
      // started.
      onConnectSuccess(false)
      ScaleState.connectedState.value = false
    }
  }

  /**
   * 断开设备
   */
  fun disconnect() {
    // The instance is kept after disconnecting, so later calls reuse it instead of creating a new
    // one.
    scaler?.AclasDisconnect()
    ScaleState.connectedState.value = false
  }

  // 创建秤实例并注册 listener
  fun createScaler(activity: Activity): AclasScaler {
    val s = AclasScaler(1, activity, listener)
    scaler = s
    return s
  }

  // 设备枚举与秤操作

  fun listDevices(activity: Activity): ArrayList<String> {
    if (scaler == null) scaler = createScaler(activity)
    val list = arrayListOf<String>()
    scaler?.getCommList(list)
    return list
  }

  fun isConnected(activity: Activity): Boolean {
    if (scaler == null) scaler = createScaler(activity)
    return scaler?.AclasIsConnect().orFalse()
  }

  fun tare(activity: Activity): Boolean {
    if (scaler == null) scaler = createScaler(activity)
    return scaler?.AclasTare().orFalse()
  }

  fun zero(activity: Activity): Boolean {
    if (scaler == null) scaler = createScaler(activity)
    return scaler?.AclasZero().orFalse()
  }
}
