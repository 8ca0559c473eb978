/*
 * Runs an online-payment step of checkout and exposes its progress as Compose state for the
 * screen. startPayment stores the order ids and amount and loads the shop's payment channels;
 * createOnlineOrder then asks the repository to create a payment and, by the returned type,
 * downloads a QR image and polls for a result, or polls for the result of a scanned customer code.
 * Both polls repeat once a second while qrAnimation runs and end by setting paidFinish, paidFail
 * or isPollTimeout. The downloaded bitmap is kept so it can be printed as an image locally or
 * decoded and sent to a cloud printer.
 */
package com.fensaren.module_checkout.online_pay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.viewModelScope
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.example.wechatqrcodenative.WeChatQRCode
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_checkout.R
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.module_common.ui.base.BaseActivity
import app.common.util.LocaleHelper
import reporting.ErrorReporter
import app.common.util.PushNotificationUtils
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.SoundUtils
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.ext.emitAndAwait
import app.printer2.PrinterService
import app.print3.PrinterHelper
import app.refresh.RefreshEventFlowHolder
import app.scan.GhlPayScanTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.DecimalFormat
import org.opencv.core.CvType
import org.opencv.android.Utils
import org.opencv.core.Mat

class OnlinePayViewModel(private val onlinePayRepository: OnlinePayRepository,private val shopRepository: ShopRepository,private val printerRepository: PrinterRepository) :
    PrinterBaseViewModel(shopRepository,printerRepository) {
    val isLoading: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Set by queryOnlinePay when a merchant-QR poll (payStatusCode 1) stops with no final status;
     * startPayment clears it.
     */
    val isPollTimeout: MutableState<Boolean> = mutableStateOf(false)
    val isRetryVisible: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Set by either poll when the status is "paid_finish"; the success message is spoken and
     * pushed at the same time.
     */
    val paidFinish: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Set on "paid_fail", on a failed cashier query, or when a cashier poll stops with
     * payStatusCode 2.
     */
    val paidFail: MutableState<Boolean> = mutableStateOf(false)
    /** The customer says they paid but no result came: the tip on what to do shows (PayLateDialog). */
    val isPaying: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Cleared by queryOnlinePay after every response, whether or not polling goes on.
     */
    val isQuerying: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Holds the server's failReason (empty when absent), or "Failed" when the cashier query
     * request itself fails.
     */
    val errorMessage: MutableState<String> = mutableStateOf("")


    /**
     * Sent to the channel request and compared with "merchantQRCode" and "customerQRCode" to
     * decide which poll createOnlineOrder starts.
     */
    var payType = ""
        private set
    var orderId = ""
        private set
    var preCheckoutRecordId = ""
        private set
    private var checkoutRecordId = ""
    /**
     * Taken from is_order_finished of a paid result, false when missing; paySuccess picks its
     * events from it.
     */
    var orderFinished = false

    /**
     * Overwritten with the shop id each time loadPaymentChannels runs.
     */
    var paymentChannelId = ""

    /**
     * Replaced as a whole on each successful load; a failed load leaves the old channels in place.
     */
    val paymentChannels = SnapshotStateList<PaymentChannelModel>()

    var payStatusCode by mutableStateOf(0) // 0 on start, 1 while polling a merchant QR code, 2 while waiting for the customer's code to pay

    var selectedChannel by mutableStateOf<PaymentChannelModel?>(null)
    var createOrderModel by mutableStateOf<CreateOnlinePayModel?>(null)

    /**
     * Shown by the UI; qrBitmap below holds the same image as an Android bitmap for printing.
     */
    var qrImage = mutableStateOf<ImageBitmap?>(null)
        private set
    var qrBitmap:Bitmap?=null
    /**
     * Loading once a "qr_code" payment is created, Completed when the download ends, whether it
     * succeeded or not.
     */
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
        private set

    /**
     * Both polls continue only while this animation runs, so stopping it ends polling.
     */
    val qrAnimation = Animatable(0f, Float.VectorConverter)

    /**
     * Amount in hundredths, divided by 100 for the success message.
     */
    var price = 0L
        private set

    /**
     * Must be assigned before onCloudPrinterSelected runs; reading it unassigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var weChatQRCode:WeChatQRCode

    var extraInfo = ""

    /** The method id of the channel whose QR code is shown; refreshing the QR code asks for it again. */
    var qrCodeContent = ""

    /**
     * Coil hardware bitmaps cannot have their pixels read, so allowHardware(false) keeps the
     * result usable by OpenCV and the printers.
     */
    private fun loadImageByUrl(url: String,context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val request = ImageRequest.Builder(context).data(url).allowHardware(false).build()
                val imageLoader = Coil.imageLoader(context)
                when (val result = imageLoader.execute(request)) {
                    is SuccessResult -> {
                        val bitmap = (result.drawable as BitmapDrawable).bitmap
                        qrBitmap = bitmap
                        qrImage.value = bitmap.asImageBitmap()
                        loadState.value = LoadState.Completed
                    }

                    is ErrorResult -> {
                        // The old image stays, but loadState still completes so the loading
                        // indicator goes away.
                        loadState.value = LoadState.Completed
                    }
                }
            }
        }
    }
    fun loadPaymentChannels() {
        viewModelScope.launch {
            // The shop id doubles as the channel query id; the language is the locale's language
            // code.
            paymentChannelId = ShopUtil.getShopId(shopRepository)
            val language = LocaleHelper.getLocale().language
            val result = onlinePayRepository.getPaymentChannel(paymentChannelId,
                payType,
                language)
            if (result.isSuccess) {
                paymentChannels.clear()
                result.getOrNull()?.items?.forEach { channel ->
                    paymentChannels.add(channel)
                }
            }
        }
    }

    /**
     * Must run before createOnlineOrder, since the ids and amount stored here feed the create and
     * result requests.
     */
    fun startPayment(
        payType: String,
        orderId: String,
        price:Long,
        preCheckoutRecordId: String,
        checkoutRecordId: String
    ) {
        // Status and timeout flag are reset so a new payment does not inherit the last one's
        // polling state.
        payStatusCode = 0
        isPollTimeout.value = false

        this.payType = payType
        this.orderId = orderId
        this.preCheckoutRecordId = preCheckoutRecordId
        this.checkoutRecordId = checkoutRecordId
        this.price = price
        loadPaymentChannels()
    }


    /**
     * For an unfinished order the split-checkout event is awaited before closing; for a finished
     * order the screen closes first, then the success and refresh events are emitted in turn.
     */
    fun paySuccess(activity: BaseActivity) {
        viewModelScope.launch {
            if(!orderFinished){
                GhlPayScanTracker.events.emitAndAwait(
                    EventModel("online_split_checkout")
                )
                finishActivity(activity)
            }else{
                finishActivity(activity)
                GhlPayScanTracker.events.emitAndAwait(
                    EventModel("online_pay_success")
                )
                RefreshEventFlowHolder.refreshFlow.emitAndAwait(
                    EventModel("event_current_order_checkout_success", "")
                )
            }

        }
    }


    /**
     * Polls the result of a customer payment code: the final statuses set flags, any other status
     * retries after one second while qrAnimation runs, and otherwise fails only when payStatusCode
     * is 2.
     */
    private suspend fun queryCashierPay() {

        val shopId = ShopUtil.getShopId(shopRepository)
        val result = onlinePayRepository.getPaymentDirectResult(orderId, shopId,preCheckoutRecordId)
        if (result.isSuccess) {

            if (result.getOrNull()?.paymentStatus == "paid_finish") {
                paidFinish.value = true
                orderFinished = result.getOrNull()?.is_order_finished ?: false

                // Formats price/100 with "0.##": 1250 gives "12.5", 1200 gives "12", 1234 gives
                // "12.34".
                val msg = StringResourceUtils.getFormattedString(
                    R.string.pay_success_text,
                    DecimalFormat("0.##").format(price/100.0)
                ).replace("Quillbyte","Varnex")
                SoundUtils.playVoiceBroadcast(msg)
                PushNotificationUtils.showNotification(msg)
            } else if (result.getOrNull()?.paymentStatus == "paid_fail") {

                paidFail.value = true
                errorMessage.value = result.getOrNull()?.failReason ?: ""
            } else if (qrAnimation.isRunning) {

                delay(1000)
                // Each retry is a nested suspend call, so the loop lasts until a final status
                // arrives or the animation stops.
                queryCashierPay()
            } else if (payStatusCode == 2) {
                paidFail.value = true
            }
        } else {
            paidFail.value = true
            errorMessage.value = "Failed"

        }
    }

    /**
     * Polls for the merchant-QR payment result; each retry launches a fresh coroutine after a
     * one-second delay, and a failed request only clears isQuerying without retrying.
     */
    fun queryOnlinePay() {
        viewModelScope.launch {

            val shopId = ShopUtil.getShopId(shopRepository)
            val result = onlinePayRepository.getPaymentDirectResult(orderId,shopId,preCheckoutRecordId)

            if (result.isSuccess) {

                val status = result.getOrNull()?.paymentStatus
                if (status == "paid_finish") {
                    paidFinish.value = true
                    orderFinished = result.getOrNull()?.is_order_finished ?: false
                    val msg = StringResourceUtils.getFormattedString(
                        R.string.pay_success_text,
                        DecimalFormat("0.##").format(price/100.0)
                    ).replace("Quillbyte","Varnex")
                    SoundUtils.playVoiceBroadcast(msg)
                    PushNotificationUtils.showNotification(msg)
                } else if (status == "paid_fail") {
                    paidFail.value = true
                    errorMessage.value = result.getOrNull()?.failReason ?: ""
                } else if (qrAnimation.isRunning) {
                    delay(1000)
                    queryOnlinePay()
                } else if (payStatusCode == 1) {
                    isPollTimeout.value = true
                }
                isQuerying.value = false
            } else {
                isQuerying.value = false
            }
        }
    }

    /**
     * Decodes the stored QR image and hands its text, with the shop and printer ids, to
     * evlaTraQRCode.
     */
    override fun onCloudPrinterSelected(printerId: String) {
        viewModelScope.launch {

            withContext(Dispatchers.IO){
                val bitmap = qrBitmap ?: return@withContext
                // ARGB_8888 gives four 8-bit channels, matching the CV_8UC4 Mat that bitmapToMat
                // fills.
                val mat = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                val converted = Mat(mat.width, mat.height, CvType.CV_8UC4)
                Utils.bitmapToMat(mat, converted)
                val points = mutableListOf<Mat>()

                val res = weChatQRCode.detectAndDecode(converted,points)

                ErrorReporter.log("QRCode","QRCode ==="+res)
                // Only the first decoded string is used; with no bitmap or no decode result
                // nothing is sent.
                val qr = res.getOrNull(0)?:return@withContext
                val shopId = ShopUtil.getShopId(shopRepository)
                evlaTraQRCode(shopId,printerId,qr)
            }

        }
    }

    /**
     * Prints the stored QR bitmap, then feeds paper on the same device; nothing happens when no
     * bitmap is stored.
     */
    override fun onLocalPrinterSelected(printer: PrinterEntity) {
        viewModelScope.launch {
            val bitmap = qrBitmap
            if(bitmap!=null){
                PrinterService.printBitmap(bitmap, deviceSn = printer.sn, brand = printer.printer_brand)
                PrinterHelper.instance.feedPaper(printer.sn,printer.printer_brand,printer.printer_mode)
            }

        }

    }

    /**
     * authorizationCode defaults to empty and carries the customer's scanned code in the
     * payment-code flow.
     */
    fun createOnlineOrder(methodId:String,authorizationCode:String="",context: Context) {
        viewModelScope.launch {

            val result = onlinePayRepository.createOnlinePay(
                orderId,
                methodId,
                ShopUtil.getShopName(shopRepository),
                authorizationCode = authorizationCode,
                preCheckoutId = preCheckoutRecordId
            )

            if (result.isSuccess) {
                result.getOrNull()?.let {
                    createOrderModel = it
                    val returnType = createOrderModel?.returnType
                    // "qr_code" means a QR image URL to show; only the merchantQRCode pay type
                    // also polls, with payStatusCode 1.
                    if (returnType == "qr_code") {

                        loadState.value = LoadState.Loading
                        loadImageByUrl(createOrderModel?.returnValue ?: "",context)
                        viewModelScope.launch {
                            if (payType == "merchantQRCode") {
                                payStatusCode = 1
                                delay(1000)
                                queryOnlinePay()
                            }
                        }

                    } else if (returnType == "payment_code" && payType == "customerQRCode") {
                            viewModelScope.launch {
                                delay(500)
                                queryCashierPay()
                            }
                        }
                    }

            }
            // Any failed create request shows a payment-failed toast; no polling is started.
            if(result.isFailure){
                ToastUtil.showPlainRes(R.string.pay_failed)
            }
        }
    }

    fun finishActivity(activity: BaseActivity) {
        activity.finish()
    }

}
