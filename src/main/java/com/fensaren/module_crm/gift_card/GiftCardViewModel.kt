/*
 * Runs the gift card screen's state: which page is shown, which card is being handled, and what
 * result goes back to the calling activity. loadGiftCardPage must run first, because it stores the
 * request and activity and picks the starting page from the request's page type. Card numbers
 * arrive from typed input, scanner intents, NFC tags or a CRM lookup, and all of them end in
 * queryCard. queryCard then hands the returned detail to processCardDetail, which moves pageState
 * to the reload, checkout or balance page, or back to "ViewPageSelect". finishWithResult packs the
 * chosen amount into the activity result and finishes it, while sendCardNumber sends a sold card's
 * number by email or phone.
 */
package com.fensaren.module_crm.gift_card

import attendance.AttendanceStateStore
import event.AppEventHub
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.nfc.Tag
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.print3.PrinterHelper
import app.utils.ResourceHelper
import app.common.util.ToastUtil
import com.blankj.utilcode.util.RegexUtils
import com.fensaren.data.cds.CDSManager
import com.fensaren.data.cds.model.CDSModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.order.exception.SmsSendEnableException
import com.fensaren.data.order.exception.SmsSendErrorException
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.GiftCardSetting
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.model.GiftCardInfoModel
import com.fensaren.data.table.model.GiftCardRequestModel
import com.fensaren.data.table.model.GiftCardResultModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_crm.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.ScanTypeLogger
import util.isTrue
class GiftCardViewModel(
    private val shopRepository: ShopRepository,
    private val crmRepository: CRMRepository,
    private val printerRepository: PrinterRepository,
    private val checkoutRepository: CheckoutRepository
) : ViewModel() {
    /**
     * Set to Loading when loadGiftCardPage starts and to Completed only after its coroutine has
     * refreshed the settings, chosen the page and reloaded cdsList.
     */
    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    /**
     * Replaced by loadGiftCardPage; until then the page type is "GiftCardTypeSale", so isSaleType
     * is true and getTitle gives the sales title.
     */
    private var giftCardRequest: GiftCardRequestModel =
        GiftCardRequestModel("GiftCardTypeSale")
    /**
     * Plain fields, not snapshot state, so changing cardType or operateType does not by itself
     * recompose the UI; finishWithResult reads both when it builds the result.
     */
    private var cardType = "physical"
    private var operateType = "sales"
    /**
     * Page key the UI switches on, for example "ViewPageSelect", "ViewPageScan" or
     * "ViewPageReload"; finishWithResult sets it to an empty string before the activity finishes.
     */
    private val pageState = mutableStateOf<String>("")
    private var activity: Activity? = null
    private val inputText = mutableStateOf<String>("")
    private var nfcAdapter: NfcAdapter? = null
    private val giftCardSetting = mutableStateOf<GiftCardSetting?>(null)
    /**
     * Index into getDenominations(); -1 means no denomination is chosen, and every successful card
     * lookup resets it to -1.
     */
    private val denominationIndex = mutableStateOf(-1)
    private val cardDetail = mutableStateOf<GiftCardDetailModel?>(null)
    private val isBusy = mutableStateOf(false)
    private val isUnactivated = mutableStateOf(false)
    private val isFrozen = mutableStateOf(false)

    // Send-card-number page state
    private val selectedIndex = mutableStateOf(-1)
    /**
     * Either "SendCardNumberEmail" or "SendCardNumberPhone"; loadGiftCardPage picks phone when
     * the shop sends checkout SMS (AttendanceStateStore.checkoutTwilioSmsEnabled).
     */
    private val sendMethod = mutableStateOf("SendCardNumberEmail")
    private val email = mutableStateOf<String>("")

    private val cdsList = mutableStateListOf<CDSModel>()
    /**
     * Holds the running card query so a newer queryCard can cancel it, and a late response from an
     * old query cannot overwrite the page.
     */
    private var cardJob: Job? = null

    fun getInputText(): String {
        return inputText.value
    }

    fun getCdsList(): SnapshotStateList<CDSModel> {
        return cdsList
    }

    fun getDenominationIndex(): Int {
        return denominationIndex.value
    }

    fun getSelectedIndex(): MutableState<Int> {
        return selectedIndex
    }

    fun getEmail(): String {
        return email.value
    }

    fun getSendMethod(): MutableState<String> {
        return sendMethod
    }

    fun getUnactivatedState(): MutableState<Boolean> {
        return isUnactivated
    }

    fun getFrozenState(): MutableState<Boolean> {
        return isFrozen
    }

    fun isBusy(): Boolean {
        return isBusy.value
    }

    fun getPageState(): MutableState<String> {
        return pageState
    }

    fun getActivity(): Activity? {
        return activity
    }

    fun isSaleType(): Boolean {
        return this.giftCardRequest.giftCardPageType == "GiftCardTypeSale"
    }

    fun canShowScan(): Boolean {
        // Scanning is offered on every page type except sending a card number and modifying a
        // reload, since both of those already get their card from the request.
        return this.giftCardRequest.giftCardPageType != "GiftCardTypeSendCardNumber" && this.giftCardRequest.giftCardPageType != "GiftCardTypeModifyReload"
    }

    fun getTitle(): String {
        // "GiftCardTypeSale", "GiftCardTypeSendCardNumber", "GiftCardTypeModifyReload" and any
        // unknown type all get the sales title.
        return when (giftCardRequest.giftCardPageType) {
            "GiftCardTypeReload" -> resourceText(R.string.gift_card_reload)
            "GiftCardTypeCheckBalance" -> resourceText(R.string.gift_card_check_balance)
            "GiftCardTypeCheckout" -> resourceText(R.string.gift_card)
            else -> resourceText(R.string.gift_card_sales)
        }
    }

    /**
     * Turns the screen into a reload for a card whose detail is already known, with no network
     * query; the Reload branch of processCardDetail still requires is_exists, and a null
     * card_number becomes an empty string.
     */
    fun startReload(model: GiftCardDetailModel) {
        giftCardRequest.giftCardPageType = "GiftCardTypeReload"
        operateType = "reload"
        processCardDetail(model.card_number.orEmpty(), model)
    }

    fun handleScannedData(data: Any) {
        viewModelScope.launch {
            // Anything that is not a String is dropped without feedback; a scanned value is always
            // queried as a digital card.
            val cardNumber = data as? String ?: return@launch
            queryCard(
                "digital", cardNumber
            )
        }
    }

    /**
     * Turns a 4-byte tag id in hex into a 10-digit decimal card number by reversing the byte
     * order. For example, "01000000" reverses to "00000001", which is 1 and pads to "0000000001".
     * Eight hex digits are at most 4294967295, which is exactly ten digits, so padding never has
     * to cut anything.
     */
    fun hexToPaddedDecimal(hex: String): String {
        val reversedHexPairs = buildString {
            if (hex.length == 8) {
                for (i in 0 until 4) {
                    // Loop step i takes the i-th pair from the end, so for "0A1B2C3D" the pairs
                    // are appended as "3D", "2C", "1B", "0A".
                    append(hex.substring(hex.length - (i + 1) * 2, hex.length - i * 2))
                }
            }
        }
        // Only 4-byte tag ids can be converted
        if (reversedHexPairs.isEmpty()) {
            // Any length other than 8 yields an empty string, and onNfcTagScanned shows the
            // default toast for it.
            return ""
        }

        return reversedHexPairs
            .toLong(16)
            .toString()
            .padStart(10, '0') // Pad to 10 digits if necessary
    }

    fun handleScanResult(data: Intent) {
        viewModelScope.launch {
            // Printers for the current shop are loaded first because
            // PrinterHelper.handleScanResult takes that list along with the intent.
            val shopId = com.fensaren.module_common.utils.ShopUtil.resolveShopId(shopRepository)
            val list = printerRepository.getPrinters(shopId)
            val result =
                PrinterHelper.handleScanResult(
                    list,
                    data
                )
            // Only results of type "scan_type_common" are used as card numbers; all other scan
            // types are ignored here.
            if (result["type"] == "scan_type_common") {
                result["value"]?.let { handleScannedData(it) }
            }
        }
    }

    fun loadGiftCardPage(
        activity: Activity,
        model: GiftCardRequestModel
    ) {
        loadState.value = LoadState.Loading

        // The request and activity are stored before the coroutine starts, so getTitle,
        // canShowScan and finishWithResult see the new page type at once; the old setting is
        // cleared so the UI does not show stale denominations while the refresh runs.
        this.giftCardRequest = model
        this.activity = activity
        this.setGiftCardSetting(null)

        viewModelScope.launch {
            val setting = com.fensaren.module_common.utils.ShopUtil.refreshFullSetting(shopRepository)
            // If the refresh returns null, the setting stays null and getDenominations returns an
            // empty list.
            if (setting != null) {
                this@GiftCardViewModel.setGiftCardSetting(setting.gift_card_setting)
            }

            when (model.giftCardPageType) {
                "GiftCardTypeSendCardNumber" -> {
                    // With more than one card, the user first picks one; with a single card, index
                    // 0 is preselected so sendCardNumber can read it directly.
                    pageState.value =
                        if (getGiftCardRequest().giftCardInfoModels.orEmpty().size > 1)
                            "ViewPageSendCardNumberSelect"
                        else {
                            getSelectedIndex().value = 0
                            "ViewPageSendCardNumber"
                        }

                    if (AttendanceStateStore.checkoutTwilioSmsEnabled.value) {
                        sendMethod.value = "SendCardNumberPhone"
                    } else {
                        sendMethod.value = "SendCardNumberEmail"
                    }
                }

                "GiftCardTypeModifyReload" -> {
                    // The card type and operate type come from the first entry of the request and
                    // are set before queryCard runs, so the result carries them even if the lookup
                    // does not return a card_type.
                    val card = GiftCardDetailModel()
                    model.giftCardInfoModels?.firstOrNull()
                        ?.card_type
                        ?.let { cardType ->
                            card.card_type = cardType
                            setCardType(cardType)
                        }

                    model.giftCardInfoModels?.firstOrNull()
                        ?.operate_type
                        ?.let { operateType ->
                            setOperateType(operateType)
                        }

                    model.giftCardInfoModels?.firstOrNull()?.let { info ->
                        info.card_number?.let {
                            card.card_number = it
                            // The sale price is passed as selectedAmount so that processCardDetail
                            // can preselect that amount in the denomination list.
                            queryCard(getCardType(), it, info.getSalePrice())
                        }
                    }
                }

                else -> {
                    // Sale, checkout, reload and balance pages all start as a physical card on the
                    // select page; a later lookup may replace the card type.
                    setCardType("physical")

                    // Determine operate type based on page type
                    val operateTypeValue = when (model.giftCardPageType) {
                        "GiftCardTypeSale" -> "sales"
                        "GiftCardTypeCheckout" -> "checkout"
                        else -> "reload"
                    }
                    setOperateType(operateTypeValue)
                    getPageState().value = "ViewPageSelect"
                }
            }
            // The CDS models are copied into a snapshot list so Compose observes them; this
            // happens for every page type before loading is marked complete.
            getCdsList().clear()
            getCdsList().addAll(CDSManager.getCDSList())
            getLoadState().value = LoadState.Completed
        }
    }

    fun getLoadState(): MutableState<LoadState> {
        return loadState
    }

    private fun resourceText(id: Int): String {
        return ResourceHelper.getString(id)
    }

    fun getCardType(): String {
        return cardType
    }

    fun setInputText(text: String) {
        inputText.value = text
    }

    fun setCardDetail(card: GiftCardDetailModel?) {
        cardDetail.value = card
    }

    fun getGiftCardRequest(): GiftCardRequestModel {
        return giftCardRequest
    }

    fun getCardDetail(): GiftCardDetailModel? {
        return cardDetail.value
    }

    /**
     * Builds the denominations from the settings, adding -1 at the end when custom amounts are
     * open. For example, a list of [100, 500] with custom open gives [100, 500, -1], so index 2 is
     * the custom entry.
     */
    fun getDenominations(): List<Long> {
        val denominationList = mutableListOf<Long>()
        getGiftCardSetting()?.denomination_setting?.denomination_list?.let {
            denominationList.addAll(it)
        }

        // Add -1 if custom denomination is allowed
        if (getGiftCardSetting()?.denomination_setting?.custom_denomination?.is_open.isTrue()) {
            denominationList.add(-1)
        }

        return denominationList
    }

    fun getGiftCardSetting(): GiftCardSetting? {
        return giftCardSetting.value
    }

    fun setGiftCardSetting(setting: GiftCardSetting?) {
        giftCardSetting.value = setting
    }

    fun setCardType(cardType: String) {
        this.cardType = cardType
    }

    fun getOperateType(): String {
        return operateType
    }

    fun setOperateType(operateType: String) {
        this.operateType = operateType
    }

    fun setDenominationIndex(index: Int) {
        denominationIndex.value = index
    }

    fun setEmail(email: String) {
        this.email.value = email
    }

    fun setBusy(isBusy: Boolean) {
        this.isBusy.value = isBusy
    }

    fun showInputPage() {
        pageState.value = "ViewPageInput"
    }

    fun showScanPage(activity: Activity) {
        pageState.value = "ViewPageScan"
        // The page switches to scanning at the same moment the NFC reader is turned on;
        // stopNfcReader has to be called with the same activity to turn it off.
        startNfcReader(activity)
    }

    fun showToast(text: String) {
        viewModelScope.launch {
            AppEventHub.showToast(
                text,
                R.drawable.ic_toast_tips,
                CommonToastSize.LARGE
            )
        }
    }

    fun checkNfcSupport(activity: Activity) {
        viewModelScope.launch {
            val shopId = com.fensaren.module_common.utils.ShopUtil.resolveShopId(shopRepository)
            val list = printerRepository.getPrinters(shopId)
            // When handleScanType returns false for "scan_type_common", the only action taken is
            // logging that scan type.
            val result = PrinterHelper.startScan(activity,
                list,
                "scan_type_common")
            if(!result) {
                ScanTypeLogger.log("scan_type_common")
            }
        }
    }

    /**
     * Looks up a card by number. Numbers already in the shop cart are refused after filtering,
     * so the check uses the digits-only form of the number.
     */
    fun queryCard(cardType: String, cardNumber: String, selectedAmount: Long? = null) {
        // Only digits are kept, so "1234-5678" is queried and stored as "12345678".
        val digitCardNumber = cardNumber.filter { it.isDigit() }
        if (this.giftCardRequest.shopCartCardNumbers.contains(digitCardNumber)) {
            return showToast(resourceText(R.string.gift_card_already_exists))
        }
        this.cardType = cardType

        // A placeholder detail that holds only the number lets the UI show which card is being
        // looked up until the response arrives.
        this.setCardDetail(GiftCardDetailModel(card_number = digitCardNumber))

        AppEventHub.hideLoading()

        // Cancelling first means that only the latest scan or input can move the page.
        cardJob?.cancel()
        cardJob = viewModelScope.launch {
            AppEventHub.showLoading(resourceText(R.string.common_loading))

            // The query is scoped by the company id, while the other calls in this class use
            // resolveShopId.
            val shopId = com.fensaren.module_common.utils.ShopUtil.getSupplierId(shopRepository)
            crmRepository.queryGiftCard(
                shopId,
                digitCardNumber
            ).onSuccess { result ->
                val data = result
                AppEventHub.hideLoading()
                if (data != null) {
                    // Unactivated and frozen cards set their flags and go back to the select page;
                    // these flags are never cleared here, so the UI must reset them.
                    if (data.status == "unactivated" || data.status == "frozen") {
                        this@GiftCardViewModel.isUnactivated.value = data.status == "unactivated"
                        this@GiftCardViewModel.isFrozen.value = data.status == "frozen"
                        this@GiftCardViewModel.pageState.value = "ViewPageSelect"
                        return@launch
                    }

                    // An empty or missing card_type keeps the type the caller passed in, for
                    // example "physical" from NFC.
                    data.card_type?.let { cardType ->
                        if (cardType.isNotEmpty()) {
                            this@GiftCardViewModel.setCardType(cardType)
                        }
                    }

                    processCardDetail(digitCardNumber, data, selectedAmount)
                } else {
                    pageState.value = "ViewPageSelect"
                    ToastUtil.showFailure()
                }
            }.onFailure {
                pageState.value = "ViewPageSelect"
                AppEventHub.hideLoading()
                ToastUtil.showFailure()
            }
        }
    }

    /**
     * Chooses the next page from the page type and the detail returned by the lookup. Each
     * accepting branch stores the detail, forces its number to digits only, and resets the
     * denomination choice.
     */
    private fun processCardDetail(
        digitCardNumber: String,
        data: GiftCardDetailModel,
        selectedAmount: Long? = null
    ) {
        if (giftCardRequest.giftCardPageType == "GiftCardTypeModifyReload") {
            setCardDetail(data)
            getCardDetail()?.card_number = digitCardNumber.filter { it.isDigit() } // Digits only
            setDenominationIndex(-1)
            selectedAmount?.let {
                // If the amount is not in the list, indexOf returns -1, so no denomination is
                // selected.
                setDenominationIndex(getDenominations().indexOf(it))
            }

            pageState.value = "ViewPageReload"
            return
        }
        // Reload, balance and checkout need an existing card, and each of them opens its own page.
        if (giftCardRequest.giftCardPageType == "GiftCardTypeReload" || giftCardRequest.giftCardPageType == "GiftCardTypeCheckBalance" || giftCardRequest.giftCardPageType == "GiftCardTypeCheckout") {
            if (data.is_exists.isTrue()) {
                this@GiftCardViewModel.setCardDetail(data)
                getCardDetail()?.card_number = digitCardNumber.filter { it.isDigit() } // Digits only
                setDenominationIndex(-1)
                when (giftCardRequest.giftCardPageType) {
                    "GiftCardTypeReload" -> {
                        pageState.value = "ViewPageReload"
                    }
                    "GiftCardTypeCheckout" -> {
                        pageState.value = "ViewPageCheckout"
                    }
                    "GiftCardTypeCheckBalance" -> {
                        pageState.value = "ViewPageCheckBalance"
                    }
                }
                return
            } else {
                pageState.value = "ViewPageSelect"
                showToast(resourceText(R.string.gift_card_not_exists))
                return
            }
        }

        // New card: continue if it can be sold, otherwise tell why not
        if (data.is_can_sales.isTrue()) {
            this.setCardDetail(data)
            getCardDetail()?.card_number = digitCardNumber.filter { it.isDigit() } // Digits only
            setDenominationIndex(-1)
            this@GiftCardViewModel.pageState.value = "ViewPageReload"
        } else {
            pageState.value = "ViewPageSelect"

            if (data.is_exists.isTrue()) {
                showToast(resourceText(R.string.gift_card_has_been_activated))
            } else {
                ToastUtil.showFailure()
            }

            // The detail is cleared so finishWithResult cannot send back a card that was refused.
            setCardDetail(null)
        }
    }

    fun sendCardNumber(onDismissRequest: () -> Unit) {
        viewModelScope.launch {
            // When email is the send method and RegexUtils.isEmail returns false for the trimmed address, a
            // prompt to enter an email is shown and nothing is sent.
            if (getSendMethod().value == "SendCardNumberEmail" &&
                !RegexUtils.isEmail(getEmail().trim())
            ) {
                showToast(resourceText(R.string.e_invoice_please_enter_email_address))
                return@launch
            }

            val sendingMessage = resourceText(R.string.sms_sending)
            AppEventHub.showLoading(sendingMessage)
            // Each loading, success and error message goes both to AppEventHub and to
            // LoadingState.
            AppEventHub.showLoading(sendingMessage)

            // Get the selected gift card info
            val giftCardInfo = getGiftCardRequest().giftCardInfoModels
                ?.getOrNull(getSelectedIndex().value) ?: return@launch

            val amount = giftCardInfo.getSalePrice()
            val cardNumber = giftCardInfo.card_number
            val currencySymbol = PriceFormatter.getCurrencyPrefix()
            val orderId = getGiftCardRequest().orderId ?: ""
            val email = getEmail().trim()
            val shopId = com.fensaren.module_common.utils.ShopUtil.resolveShopId(
                shopRepository
            )

            checkoutRepository.sendCardNumberSms(
                amount,
                cardNumber,
                currencySymbol,
                orderId,
                email,
                shopId
            ).onSuccess {
                AppEventHub.hideLoading()
                AppEventHub.hideLoading()

                val message = resourceText(R.string.common_success)
                AppEventHub.showToast(message)
                AppEventHub.showToast(message)

                // The pause keeps the success message on screen before the page changes or the
                // dialog closes.
                delay(500)

                // With several cards, the user goes back to the picker so the next one can be
                // sent; with a single card, the dialog is closed.
                if (getGiftCardRequest().giftCardInfoModels.orEmpty().size > 1) {
                    getPageState().value = "ViewPageSendCardNumberSelect"
                } else {
                    onDismissRequest()
                }
            }.onFailure {
                AppEventHub.hideLoading()
                AppEventHub.hideLoading()

                // The two known SMS exceptions get their own messages, and every other failure
                // gets the generic send-failed text.
                val errorMessage = when (it) {
                    is SmsSendErrorException ->
                        resourceText(R.string.sms_no_such_number_exists)
                    is SmsSendEnableException ->
                        resourceText(R.string.sms_function_not_enabled)
                    else ->
                        resourceText(R.string.sms_failed_to_send)
                }

                AppEventHub.showToast(errorMessage)
                AppEventHub.showToast(errorMessage)

                delay(400)
            }
        }
    }

    fun finishWithResult(
        selectedAmount: Long? = null,
        amountCanSales: Boolean? = null,
        amountCanReload: Boolean? = null
    ) {
        viewModelScope.launch {
            pageState.value = ""

            // An explicit amount takes priority; otherwise the chosen denomination is used, and a
            // -1 index gives null.
            val amount = selectedAmount ?: getDenominations().getOrNull(getDenominationIndex())
            val cardNumber = getCardDetail()?.card_number.orEmpty()

            getActivity()?.let {
                val data = Intent()
                it.setResult(
                    Activity.RESULT_OK,
                    data.putExtra(
                        "gift_card_result", GiftCardResultModel(
                            getGiftCardRequest().giftCardPageType, GiftCardInfoModel(
                                cardNumber,
                                getCardType(),
                                getOperateType(),
                                if (getOperateType() == "reload") {
                                    amount
                                } else {
                                    0L
                                },
                                if (getOperateType() == "sales") {
                                    amount
                                } else {
                                    0L
                                },
                                null,
                                amountCanSales,
                                amountCanReload
                            )
                        )
                    )
                )
            }
            // The activity finishes even when no result was set; with a null activity, nothing
            // happens.
            getActivity()?.finish()
        }
    }

    fun stopNfcReader(activity: Activity) {
        nfcAdapter?.disableReaderMode(activity)
    }

    fun startNfcReader(activity: Activity) {
        val nfcManager = activity.getSystemService(Context.NFC_SERVICE) as? NfcManager
        // A device with no NFC manager or adapter leaves nfcAdapter null, so reader mode is never
        // turned on and stopNfcReader has nothing to do.
        nfcAdapter = nfcManager?.defaultAdapter

        nfcAdapter?.enableReaderMode(
            activity,
            { tag ->
                // Handle NFC tag detected
                onNfcTagScanned(tag)
            },
            NfcAdapter.FLAG_READER_NFC_A or
                    NfcAdapter.FLAG_READER_NFC_B or
                    NfcAdapter.FLAG_READER_NFC_F or
                    NfcAdapter.FLAG_READER_NFC_V or
                    NfcAdapter.FLAG_READER_NFC_BARCODE,
            null
        )
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so byte 0xAB becomes "ab".
     * A 4-byte id gives the 8 characters that hexToPaddedDecimal accepts; longer ids give an empty
     * string.
     */
    private fun tagIdToCardNumber(tagId: ByteArray): String {
        val hexString = StringBuilder()
        tagId.forEach { byte: Byte ->
            hexString.append(Character.forDigit((byte.toInt() shr 4) and 0xF, 16))
            hexString.append(Character.forDigit(byte.toInt() and 0xF, 16))
        }

        return hexToPaddedDecimal(hexString.toString())
    }

    private fun onNfcTagScanned(tag: Tag) {
        val cardNumber = tagIdToCardNumber(tag.id)
        if (cardNumber.isNotEmpty()) {
            // NFC cards are always queried as physical cards.
            queryCard(
                "physical", cardNumber
            )
        } else {
            ToastUtil.showFailure()
        }
    }

    /**
     * Asks the CRM for a digital card number and then queries it like a scanned one. The current
     * detail is cleared first so the UI shows no card while the request runs.
     */
    fun loadCardNumberFromCrm() {
        AppEventHub.showLoading(
            resourceText(R.string.common_loading)
        )
        this.setCardDetail(null)
        viewModelScope.launch {
            val shopId = com.fensaren.module_common.utils.ShopUtil.resolveShopId(
                shopRepository
            )
            crmRepository.getDigitalCardNumber(shopId)
                .onSuccess { myData ->
                    AppEventHub.hideLoading()

                    val cardNumber = myData?.card_number.orEmpty()
                        if (cardNumber.isNotEmpty()) {
                            queryCard(
                                "digital", cardNumber
                            )
                        } else {
                            ToastUtil.showFailure()
                        }
                }.onFailure {
                    AppEventHub.hideLoading()
                    ToastUtil.showFailure()
                }
        }
    }
}
