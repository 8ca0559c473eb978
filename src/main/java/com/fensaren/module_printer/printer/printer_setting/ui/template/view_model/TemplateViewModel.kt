/*
 * Backs a receipt-template settings screen, holding its choices as Compose state. The chosen
 * receipt type (typeIndex) selects a key; queryReceiptSetting fills receiptTemplateModel, and
 * fetchTemplate then publishes a copy of the matching template, or a preset, in template. An image
 * picked through the activity-result launcher is converted to gray, downsampled, kept as a bitmap
 * and encoded into compressedImage. Test prints send the current template to a cloud printer
 * through the repository or to a local printer through TestTemplate. initPage must run first,
 * because it assigns the lateinit launcher and starts the first load.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.template.view_model

import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.printer.model.ReceiptTemplate
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.data.printer.model.getReceiptByType
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.module_printer.R
import app.common.util.LocaleHelper
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.print3.TestTemplate
import app.receipt.preset.ReceiptTemplatePresets
import printer.template.ReceiptTemplateUtils
import user.UserRepository
import kotlinx.coroutines.launch

/**
 * Most work runs in viewModelScope coroutines, so results land in the state fields asynchronously
 * rather than when a method returns.
 */
class TemplateViewModel constructor(
    private val shopRepository: ShopRepository,
    private val userRepository: UserRepository,
    private val printerRepository: PrinterRepository
) : PrinterBaseViewModel(shopRepository, printerRepository) {

    /**
     * Assigned only inside initPage's coroutine, so reading it before that coroutine has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * resumeData reloads only while this is false and resets it to false after every call, so
     * setting it to true skips exactly one reload.
     */
    var dataLoaded = false

    /**
     * Each entry pairs a label with a key: getReceiptTemplateByKey switches on the label, while
     * getReceiptByType and the test print use the key. "TemporaryTableCode" and "Refund" have no
     * preset case and fall to the default.
     */
    private val receiptTypes = arrayListOf(
        "Dine in" to "customer_dine_in",
        "Takeaway" to "customer_take_away",
        "Delivery platform" to "customer_delivery",
        "Self-pick up" to "customer_self_pick_up",
        "Self-delivery" to "customer_self_delivery",
        "preCheckout" to "pre_checkout",
        "Check out" to "checkout",
        "remove_dish" to "food_back",
        "Kitchen preparation" to "kitchen_preparation",
        "Kitchen delivery" to "kitchen_delivery",
        "Report" to "report",
        "TemporaryTableCode" to "temporary_table_code",
        "Refund" to "refund"
    )

    /**
     * Null until queryReceiptSetting completes; fetchTemplate tolerates null and then shows a
     * preset without storing it.
     */
    var receiptTemplateModel: ReceiptTemplateModel? = null

    /**
     * Both getters default to the current typeIndex; an index outside 0..12 throws
     * IndexOutOfBoundsException.
     */
    fun getTypeLabel(index: Int = typeIndex.value) = receiptTypes[index].first
    fun getTypeKey(index: Int = typeIndex.value) = receiptTypes[index].second

    val typeIndex = mutableStateOf(0)      // 选中的票据类型索引
    val imageTarget = mutableStateOf(0)    // 正在编辑的图片目标
    val isLoading = mutableStateOf(false)
    val template = mutableStateOf<ReceiptTemplate?>(null)   // 当前展示的票据模板
    private val templateJson = mutableStateOf("")
    var compressedImage: String = ""                    // 压缩后的 Base64 图片字符串

    val statusText = mutableStateOf("")
    val isPrinting = mutableStateOf(false)
    val printState = mutableStateOf(0)
    val copyCount = mutableStateOf(1)

    // ── 图片 ──
    private val headerImage = mutableStateOf<ImageBitmap?>(null)
    private val footerImage = mutableStateOf<ImageBitmap?>(null)

    /** 初始化页面 */
    fun initPage(fragment: Fragment) {
        viewModelScope.launch {
            setTemplateJson(ShopUtil.getShopName(shopRepository))

            queryReceiptSetting()
            // The callback converts the picked image to gray and downsamples it with sample size
            // 5, which shrinks each dimension. Any failure, including no returned Uri, is only
            // logged.
            activityResultLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val data: Intent? = result?.data
                val imageUri = data?.data

                try {
                    val source = MediaStore.Images.Media.getBitmap(fragment.requireActivity().contentResolver, imageUri)
                    val bitmap = ImageUtils.compressBySampleSize(ImageUtils.toGray(source), 5)

                    compressImage(bitmap)

                    // Only imageTarget values 1 and 4 store a preview; other values still update
                    // compressedImage but keep no bitmap.
                    if (imageTarget.value == 1) {
                        footerImage.value = bitmap.asImageBitmap()
                    } else if (imageTarget.value == 4) {
                        headerImage.value = bitmap.asImageBitmap()
                    }

                } catch (e: Exception) {
                    LogUtils.e("打印机模版拉取图片 Error —— $e")
                }
            }
        }
    }

    /** 查询票据配置 */
    fun queryReceiptSetting() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // On success the setting is cached and fetchTemplate runs. On failure the cached copy
            // is loaded, the network error toast is shown and fetchTemplate runs.
            printerRepository.queryReceiptSetting(shopId).onSuccess { it.apply {
                receiptTemplateModel = it
                ReceiptTemplateUtils.saveCustomPrintReceipt(it)
                fetchTemplate()
            }}.onFailure { exception ->
                receiptTemplateModel = ReceiptTemplateUtils.getCustomPrintReceipt()
                ToastUtil.showPlainRes(R.string.common_network_error_tips)
                fetchTemplate()
            }
        }
    }

    /** 拉取当前票据类型对应的模板 */
    fun fetchTemplate() {
        // Resetting imageTarget means a later picked image is not stored as a preview until the
        // screen sets a target again.
        imageTarget.value = 0

        viewModelScope.launch {
            // Clearing first lets the UI show an empty state while the coroutine resolves the new
            // template.
            template.value = null
            var receiptTemplate: ReceiptTemplate? = receiptTemplateModel?.getReceiptByType(getTypeKey())

            // For a type missing from the setting, the preset is appended to the model's list so
            // later lookups for this key find it. When the model is null, the safe calls skip the
            // append.
            if (receiptTemplate == null) {
                receiptTemplate = getReceiptTemplateByKey(getTypeLabel())

                val templateList: ArrayList<ReceiptTemplate> = arrayListOf()
                receiptTemplateModel?.receipt_template_list?.apply { templateList.addAll(this) }
                templateList.add(receiptTemplate)
                receiptTemplateModel?.receipt_template_list = templateList
            }

            // 通过 JSON 序列化复制一份模板
            val copyJson = GsonUtils.toJson(receiptTemplate)
            // The Gson round trip yields a separate object, so edits made through template do not
            // change the entry inside receiptTemplateModel.
            template.value =  GsonUtils.fromJson(copyJson, ReceiptTemplate::class.java)
        }
    }

    /** 恢复数据 */
    fun resumeData() {
        viewModelScope.launch {
            // When reloading, images are cleared before the shop name and setting are fetched
            // again, so stale previews are not shown with the new template.
            if (!dataLoaded) {
                clearImages()

                setTemplateJson(ShopUtil.getShopName(shopRepository))

                queryReceiptSetting()
            }
            dataLoaded = false
        }
    }

    /** 清除图片 */
    fun clearImages() {
        headerImage.value = null
        footerImage.value = null
    }

    /** 获取图片 */
    fun getHeaderImage(): MutableState<ImageBitmap?> = footerImage
    fun getFooterImage(): MutableState<ImageBitmap?> = headerImage

    fun getTemplateJson(): String = templateJson.value
    fun setTemplateJson(json: String) {
        this.templateJson.value = json
    }

    private fun compressImage(it: Bitmap) {
        viewModelScope.launch {
            if (!it.isRecycled) {
                // The blankj call lowers JPEG quality until the output fits 30,000 bytes. The
                // result is prefixed as a data URI, and the check skips bitmaps that have been
                // recycled.
                val bytes: ByteArray = ImageUtils.compressByQuality(it, 30_000L)
                compressedImage = "data:image/jpeg;base64," + EncodeUtils.base64Encode2String(bytes)
            }
        }
    }

    override fun onCloudPrinterSelected(printerId: String) {
        viewModelScope.launch {
            // No request is sent when no template is loaded.
            template.value?.let { tmpl ->
                val shopId = ShopUtil.getShopId(shopRepository)
                printerRepository.printerTest(shopId, printerId, tmpl)
                    .onSuccess { ToastUtil.showPlainRes(R.string.common_print_success) }
                    .onFailure { exception ->
                        if (exception is EvlaTraOffline) {
                            // An offline printer raises the base class flag instead of a toast;
                            // every other failure shows the network error toast.
                            evlaTraOffline.value = true
                        } else {
                            ToastUtil.showPlainRes(R.string.common_network_error_tips)
                        }
                    }
            }
        }
    }

    override fun onLocalPrinterSelected(printer: PrinterEntity) {
        viewModelScope.launch {
            // Falls back to a fresh preset for the current label, so a local test print works even
            // before fetchTemplate finishes.
            val tmpl = template.value ?: getReceiptTemplateByKey(getTypeLabel())

            // A null divide_receipt_by_dishes is passed as an empty string. Only when that check
            // passes and the type is one of the two kitchen types are three test prints sent, with
            // indices 0, 1 and 2. Every other case sends one print without an index.
            if (ReceiptTemplateUtils.isPrintEnabled(tmpl.divide_receipt_by_dishes ?: "")) {
                if (getTypeLabel() == "Kitchen preparation" || getTypeLabel() == "Kitchen delivery") {
                    for(i in 0..2) {
                        TestTemplate.customReceiptPrintTest(LocaleHelper.getLocale(),tmpl, getTemplateJson(), getTypeKey(), printer.sn, i, printer)
                    }
                } else {
                    TestTemplate.customReceiptPrintTest(LocaleHelper.getLocale(), tmpl, getTemplateJson(), getTypeKey(), printer.sn, printerEntity = printer)
                }
            } else {
                TestTemplate.customReceiptPrintTest(LocaleHelper.getLocale(), tmpl, getTemplateJson(), getTypeKey(), printer.sn, printerEntity = printer)
            }

        }
    }

    /**
     * Matches on the label, not the key, so passing a key such as "checkout" falls to the default
     * Dine in preset.
     */
    fun getReceiptTemplateByKey(key: String): ReceiptTemplate {
        return when (key) {
            "Dine in" -> ReceiptTemplatePresets.createCustomerInfoTemplate()
            "Takeaway" -> ReceiptTemplatePresets.createKitchenTemplate()
            "Delivery platform" -> ReceiptTemplatePresets.createDeliveryTemplate()
            "Self-pick up" -> ReceiptTemplatePresets.createOnlineOrderTemplate()
            "Self-delivery" -> ReceiptTemplatePresets.createPlatformTemplate()
            "preCheckout" -> ReceiptTemplatePresets.createPreCheckoutTemplate()
            "Check out" -> ReceiptTemplatePresets.createStandardTemplate()
            "remove_dish" -> ReceiptTemplatePresets.createExtendedProductTemplate()
            "Kitchen preparation" -> ReceiptTemplatePresets.createReceiptNameTableTemplate()
            "Kitchen delivery" -> ReceiptTemplatePresets.createReceiptNameTemplate()
            "Report" -> ReceiptTemplatePresets.createMinimalTemplate()
            else -> ReceiptTemplatePresets.createCustomerInfoTemplate()
        }
    }

}
