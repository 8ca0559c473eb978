/*
 * Backs a screen that creates, edits or removes the shop's saved payment terminal configuration
 * through ShopRepository. When the observed owner reaches onCreate, the shop's payment channels
 * are loaded. A DeJaVoo or WyndMe channel switches the screen to picking from a fetched device
 * list. Otherwise initPage builds the brand choices and fills a manual IP and port form from any
 * saved config. The Compose state fields hold all form values, saveDevice picks the save path by
 * isDeJaVooMode, and every save or delete finishes the given Activity only after the repository
 * call returns.
 */
package com.fensaren.calrilio.main.view_model

import android.app.Activity
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.model.PayDeviceListItemModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.model.TerminalBrandInfo
import com.fensaren.data.shop.model.getTerminalBrandInfoList
import com.fensaren.data.shop.model.isDeJaVooPay
import com.fensaren.data.shop.model.isWyndMePay
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.calrilio.R
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.pricing.PaymentChannels
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

/**
 * Loading starts only through onCreate, so the screen must add this instance as an observer of its
 * lifecycle.
 */
class AddPaymentTerminalViewModel(private val shopRepository: ShopRepository) :
    ViewModel(),
    DefaultLifecycleObserver {

    /** 配置加载期间 */
    val loading = mutableStateOf(false)

    /** 支付设备自定义名称 */
    val deviceName = mutableStateOf("")

    /** 品牌 */
    val brandList = mutableListOf<TerminalBrandInfo>()
    /**
     * Stays PAX until initPage or selectBrand replaces it.
     */
    val brand = mutableStateOf(TerminalBrandInfo.PAX)

    /** 连接方式 */
    val connectType = mutableStateOf("")

    /**
     * The four octets are filled from a saved config in initPage, but saving validates and stores
     * ip, so ip must be kept in step with these parts.
     */
    val ipPart1 = mutableStateOf("")
    val ipPart2 = mutableStateOf("")
    val ipPart3 = mutableStateOf("")
    val ipPart4 = mutableStateOf("")

    /** IP地址 */
    val ip = mutableStateOf("")

    /** 端口 */
    val port = mutableStateOf("")

    /** 是否未配置状态 */
    val isNewConfig = mutableStateOf(true)

    /** 是否显示deJavoo设备列表 */
    val isDeJaVooMode = mutableStateOf(false)

    /** deJavoo最新设备列表 */
    val payDevices = mutableStateListOf<PayDeviceListItemModel>()

    /** 已选中deJavoo设备 */
    val selectedDevice = mutableStateOf<PayDeviceListItemModel?>(null)

    /**
     * Indexes getTerminalBrandInfoList(), not brandList, so the index must come from that full
     * list; the port is reset to the brand's default, or empty when it has none.
     */
    fun selectBrand(index: Int) {
        brand.value = getTerminalBrandInfoList()[index]
        port.value = brand.value.defaultPort.orEmpty()
    }

    /**
     * Finishing waits inside the coroutine until the removal has completed.
     */
    fun deleteOnClick(activity: Activity) {
        viewModelScope.launch {
            shopRepository.removePaymentTerminalConfig()
            activity.finish()
        }
    }

    /**
     * 获取deJavoo支付设备列表
     */
    private fun getDeJaVooPayDevices(enum: String?, methodEnum: String?) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val result = shopRepository.getPayDeviceList(shopId, enum.orEmpty(), methodEnum.orEmpty())
            // On failure the previous list and selection are left unchanged.
            if (result.isSuccess) {
                val list = result.getOrThrow()
                payDevices.clear()
                payDevices.addAll(list)

                //查找已配置的设备
                withContext(Dispatchers.Main) {
                    // A DeJaVoo save stores device_id in the ip field, so a saved config is found
                    // by comparing device_id with that ip; the saved config is read again for each
                    // item.
                    val selected = payDevices.filter {
                        it.device_id == shopRepository.getPaymentTerminalConfig()?.ip
                    }
                    // With no match the screen counts as a new config; every match is flagged
                    // inUse, and the first one becomes the selection.
                    isNewConfig.value = selected.isEmpty()
                    selected.forEach { it.inUse = true }
                    if (selected.isNotEmpty()) {
                        selectedDevice.value = selected[0]
                    }
                }
            }
        }
    }

    /** 加载支付配置 */
    fun getPaymentConfiguration() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val config = ShopUtil.loadPaymentConfiguration(
                shopRepository, false, shopId
            )
            // The first channel that is DeJaVoo or WyndMe decides the mode; a null config or
            // channel list falls through to initPage.
            val paymentChannel = config?.payChannelList?.firstOrNull {
                isDeJaVooPay(it) || isWyndMePay(it)
            }
            val isDeJavoo = paymentChannel != null
            isDeJaVooMode.value = isDeJavoo
            if (isDeJavoo) {
                val enum = paymentChannel?.enum.orEmpty()
                val methodEnum = paymentChannel?.method_enum.orEmpty()
                getDeJaVooPayDevices(enum, methodEnum)
            } else {
                initPage()
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        getPaymentConfiguration()
    }

    /**
     * Drops any exception thrown in initPage's coroutine, so a failure there leaves the form as
     * far as it was filled.
     */
    private class DeviceErrorHandler() : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // ignore
        }
    }

    fun initPage() {
        viewModelScope.launch(Dispatchers.Main + DeviceErrorHandler()) {
            val paymentTerminalConfig = shopRepository.getPaymentTerminalConfig()
            // 查找支付配置
            val config = ShopUtil.loadPaymentConfiguration(shopRepository, true)

            // 可用品牌
            val brands = mutableSetOf<TerminalBrandInfo>()
            config?.payChannelList?.forEach {
                // Only these two channel enums add brands, and the set removes duplicates; if
                // neither appears, brandList and the form stay untouched.
                if (it.enum == "payments_hub" ) {
                    brands.add(TerminalBrandInfo.PAX)
                } else if (it.enum == "ady") {
                    brands.add(TerminalBrandInfo.ADY_PAX)
                }
            }
            if (brands.isEmpty()) {
                return@launch
            }
            brandList.clear()
            brandList.addAll(brands)

            // The sort puts the lowest sort value first, e.g. sorts 2 and 1 give the sort-1 brand,
            // which becomes the default for a new config.
            if (brandList.size > 1) {
                brandList.sortWith(BrandSortComparator())
            }

            if (paymentTerminalConfig == null) {
                isNewConfig.value = true
                brand.value = brandList[0]
                port.value = brand.value.defaultPort.orEmpty()
                connectType.value = StringUtils.getString(R.string.printer_connect_method_lan)
            } else {
                // brand 非空时固定为 PAX
                brand.value = if (paymentTerminalConfig.brand != null) {
                    TerminalBrandInfo.PAX
                } else {
                    paymentTerminalConfig.brandInfo ?: TerminalBrandInfo.PAX
                }
                isNewConfig.value = false
                deviceName.value = paymentTerminalConfig.name
                connectType.value = paymentTerminalConfig.connectType
                val ipStr = paymentTerminalConfig.ip.split(".")
                ipPart1.value = ipStr[0]
                ipPart2.value = ipStr[1]
                ipPart3.value = ipStr[2]
                ipPart4.value = ipStr[3]
                ip.value = paymentTerminalConfig.ip
                port.value = paymentTerminalConfig.port
            }
        }
    }

    /**
     * With nothing selected, the name prompt is shown as the failure toast.
     */
    fun saveDeJaVooDevices(activity: Activity) {
        if (selectedDevice.value == null) {
            ToastUtil.showFailureIcon(R.string.payment_terminal_input_name)
            return
        }
        viewModelScope.launch {
            // The device_id goes into ip with an empty port, and connectType is derived from the
            // device's requestPlatform.
            val device = PaymentTerminalConfigModel(
                name = selectedDevice.value?.name.orEmpty(),
                connectType = PaymentChannels.getPayChannelTag(selectedDevice.value?.requestPlatform),
                ip = selectedDevice.value?.device_id.orEmpty(),
                port = "",
                description = selectedDevice.value?.description,
                model = selectedDevice.value?.model
            )
            shopRepository.savePaymentTerminalConfig(device)
            ToastUtil.showSuccess(R.string.print_save_successfully)
            activity.finish()
        }
    }

    /**
     * DeJaVoo mode also covers WyndMe channels, as set in getPaymentConfiguration.
     */
    fun saveDevice(activity: Activity) {
        if (isDeJaVooMode.value) {
            saveDeJaVooDevices(activity)
        } else {
            savePaxDevices(activity)
        }
    }

    /**
     * Checks name, then IP, then port, and stops at the first failure with its toast.
     */
    fun savePaxDevices(activity: Activity) {
        if (deviceName.value.isBlank()) {
            ToastUtil.showFailureIcon(R.string.payment_terminal_input_name)
            return
        }
        if (!isValidIp(ip.value)) {
            ToastUtil.showPlainRes(R.string.payment_terminal_check_ip)
            return
        }
        if (port.value.isBlank()) {
            ToastUtil.showPlainRes(R.string.payment_terminal_check_port)
            return
        }
        viewModelScope.launch {
            val device = PaymentTerminalConfigModel(
                name = deviceName.value,
                brandInfo = brand.value,
                connectType = connectType.value,
                ip = ip.value,
                port = port.value
            )
            shopRepository.savePaymentTerminalConfig(device)
            ToastUtil.showSuccess(R.string.print_save_successfully)
            activity.finish()
        }
    }

    fun isValidIp(ip: String): Boolean {
        val parts = ip.split(".")
        if (parts.size != 4) return false
        for (part in parts) {
            if (!part.matches(Regex("\\d+"))) return false
            // A digit run too long for Int yields null, e.g. "99999999999", so the address is
            // rejected.
            val value = part.toIntOrNull() ?: return false
            if (value !in 0..255) return false
            if (part.length > 1 && part.startsWith("0")) return false
        }
        return true
    }

    /**
     * Orders brands by ascending sort value via compareValues.
     */
    private class BrandSortComparator : Comparator<TerminalBrandInfo> {
        override fun compare(o1: TerminalBrandInfo, o2: TerminalBrandInfo): Int {
            return compareValues(o1.sort, o2.sort)
        }
    }
}
