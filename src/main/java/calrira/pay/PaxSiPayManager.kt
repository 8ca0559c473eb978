/*
 * Drives a payment terminal through the POSLinkSemi semi-integration library: terminal init and
 * reset, credit authorization, post-authorization with tip, return, void, batch close, and
 * on-terminal dialog and tip-entry prompts. A connection setting, TCP or AIDL, is chosen first
 * through init, setTcpSetting or setAidlSetting and kept in commSetting. Each device operation
 * then moves to Dispatchers.IO, fetches a Terminal for that setting into the shared terminal
 * field, builds an SDK request and turns the returned ExecutionResult into a Kotlin Result. A call
 * counts as successful only when the SDK reports success, returns a response, and the converted
 * responseCode parses to 0. showDialog is the exception: it also treats code 100002 as a success
 * with button -1. Every other code becomes a typed exception carrying the terminal's code and
 * message.
 */
package calrira.pay

import android.content.Context
import app.format.AppConfig
import app.json.GsonEnumConverter
import app.log.MBLogUtils
import preference.PreferenceStore
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.pay.pax_si.exception.Pax100003ErrorException
import com.fensaren.data.pay.pax_si.exception.Pax100023ErrorException
import com.fensaren.data.pay.pax_si.exception.PaxAbortedException
import com.fensaren.data.pay.pax_si.exception.PaxAlreadyCompletedException
import com.fensaren.data.pay.pax_si.exception.PaxAuthorizationException
import com.fensaren.data.pay.pax_si.exception.PaxBatchCloseException
import com.fensaren.data.pay.pax_si.exception.PaxInitException
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.pay.pax_si.exception.PaxNoTerminalException
import com.fensaren.data.pay.pax_si.exception.PaxPostAuthorizationException
import com.fensaren.data.pay.pax_si.exception.PaxResetException
import com.fensaren.data.pay.pax_si.exception.PaxShowDialogException
import com.fensaren.data.pay.pax_si.exception.PaxShowInputTextException
import com.fensaren.data.pay.pax_si.exception.PaxTimeOutException
import com.fensaren.data.pay.pax_si.exception.PaxTransactionReturnException
import com.fensaren.data.pay.pax_si.exception.PaxTransactionVoidException
import com.fensaren.data.pay.pax_si.model.RenvaNixForm
import com.fensaren.data.pay.pax_si.model.RenvaNixManage
import com.fensaren.data.pay.pax_si.model.RenvaNixTransaction
import com.fensaren.data.pay.pax_si.model.PaxInitResponse
import com.fensaren.data.pay.pax_si.model.PaxSiPayFormResponseModel
import com.fensaren.data.pay.pax_si.model.PaxSiPayResponseModel
import com.fensaren.module_data.R
import com.pax.poscomm.utils.CommLog
import com.pax.poscore.LogSetting
import com.pax.poscore.commsetting.AidlSetting
import com.pax.poscore.commsetting.CommunicationSetting
import com.pax.poscore.commsetting.TcpSetting
import com.pax.poslinkadmin.ExecutionResult
import com.pax.poslinkadmin.constant.InputTextPrompt
import com.pax.poslinkadmin.constant.InputType
import com.pax.poslinkadmin.constant.ReceiptPrintFlag
import com.pax.poslinkadmin.constant.TransactionType
import com.pax.poslinkadmin.form.InputTextRequest
import com.pax.poslinkadmin.form.InputTextResponse
import com.pax.poslinkadmin.form.ShowDialogRequest
import com.pax.poslinkadmin.form.ShowDialogResponse
import com.pax.poslinkadmin.manage.InitResponse
import com.pax.poslinkadmin.manage.ResetResponse
import com.pax.poslinkadmin.util.AmountRequest
import com.pax.poslinkadmin.util.SdButton
import com.pax.poslinksemiintegration.POSLinkSemi
import com.pax.poslinksemiintegration.Terminal
import com.pax.poslinksemiintegration.batch.BatchCloseRequest
import com.pax.poslinksemiintegration.batch.BatchCloseResponse
import com.pax.poslinksemiintegration.transaction.DoCreditRequest
import com.pax.poslinksemiintegration.transaction.DoCreditResponse
import com.pax.poslinksemiintegration.util.AccountRequest
import com.pax.poslinksemiintegration.util.AvsRequest
import com.pax.poslinksemiintegration.util.HostGateway
import com.pax.poslinksemiintegration.util.TraceRequest
import com.pax.poslinksemiintegration.util.TransactionBehavior
import com.pax.posmodel.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds mutable state that every method reads or overwrites: commSetting selects the connection,
 * and terminal is replaced by each device operation and read by cancel.
 */
class PaxSiPayManager() {

    /**
     * Stays null until one of the setting methods runs, and is passed unchanged to getTerminal on
     * every device call; the private setter means only setTcpSetting and setAidlSetting change it.
     */
    var commSetting: CommunicationSetting? = null
        private set

    /**
     * The Terminal obtained by the most recent operation. It is publicly writable, and it is set
     * to null when the connection setting changes or when getTerminal throws inside initRequest or
     * authorization.
     */
    var terminal: Terminal? = null

    /**
     * 是否已 void 取消付款
     */
    fun isVoided(msg: String?): Boolean {
        // A null message is treated as empty and yields false; otherwise the match is a
        // case-insensitive substring test, so "Transaction voided" returns true.
        return msg.orEmpty().contains("VOIDED", ignoreCase = true)
    }

    /**
     * 是否已完成付款
     */
    fun isCompleted(msg: String?): Boolean {
        // Matches the substring "COMPL" in any case, so both "COMPLETED" and "Compl" return true;
        // a null message returns false.
        return msg.orEmpty().contains("COMPL", ignoreCase = true)
    }

    /**
     * Connects to the terminal and runs its init command, returning the device serial and model
     * name. Failures come back as PaxNoTerminalException or PaxInitException rather than being
     * thrown.
     */
    suspend fun initRequest(
        context: Context,
    ): Result<PaxInitResponse> = withContext(Dispatchers.IO) {
        try {
            // getTerminal can throw. The throw is logged together with the current setting and
            // terminal, and terminal is cleared so the null check below reports failure instead of
            // reusing an older terminal.
            terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)
        } catch (t: Throwable) {
            MBLogUtils.writeEvent(
                event = "PAX",
                params = mapOf(
                    "POSLinkSemi.initRequest() exception 1, cause:" to "${t.cause}",
                    "message" to t.message,
                    "commSetting" to "$commSetting",
                    "terminal" to "$terminal"
                )
            )
            terminal = null
        }

        // Code "2" marks that no terminal could be obtained; the message comes from the app's
        // string resources.
        if (terminal == null) {
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = StringUtils.getString(R.string.payment_terminal_get_terminal_failed)
                )
            )
        }

        // This runs synchronously on the IO thread; the !! relies on the null check just above.
        val result: ExecutionResult<InitResponse> = terminal!!.manage.init()
        if (result.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()

            // Maps the SDK response into the app's own model, so the fields below are read from
            // RenvaNixManage.ManageInitResponse and not from the SDK type.
            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixManage.ManageInitResponse::class.java
            )
            try {
                // responseCode is a string. toInt() accepts "0" or "000000" as success, a null
                // code falls through to the else branch, and a non-numeric code throws
                // NumberFormatException into the catch below.
                if (responseData.responseCode?.toInt() == 0) {
                    //sn, modelName
                    return@withContext Result.success(
                        PaxInitResponse(
                            sn = responseData.sn ?: "",
                            modelName = responseData.modelName ?: ""
                        )
                    )
                } else {
                    // Any numeric code other than 0 keeps the terminal's own code and message in
                    // the exception.
                    return@withContext Result.failure(
                        PaxInitException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                // Reached when responseCode cannot be parsed, for example "A1". The failure still
                // carries the raw code and message, so callers see the same exception type as for
                // a plain non-zero code.
                e.printStackTrace()

                MBLogUtils.writeEvent(
                    event = "PAX",
                    params = mapOf(
                        "POSLinkSemi.initRequest() exception 2, cause:" to "${e.cause}",
                        "message" to e.message,
                        "commSetting" to "$commSetting",
                        "terminal" to "$terminal"
                    )
                )

                return@withContext Result.failure(
                    PaxInitException(
                        responseData.responseCode,
                        responseData.responseMessage
                    )
                )
            }
        } else {
            // SDK-level failure or a missing response. The code is the text "true" or "false" of
            // isSuccessful, and the message joins the response text and the result message with
            // '#', for example "null#timeout".
            return@withContext Result.failure(
                PaxInitException(
                    "${result.isSuccessful}",
                    "${result.response()?.toString()}#${result.message()}"
                )
            )
        }
    }

    /**
     * Runs a credit pre-authorization for amount. Card data is sent only when account, expiry, cvv
     * and zipCode are all non-empty; otherwise the card is left to the terminal, apart from the
     * dev-build test path. address may be empty even when card data is sent.
     */
    suspend fun authorization(
        context: Context,
        amount: String,
        account: String = "",
        expiry: String = "",
        cvv: String = "",
        zipCode: String = "",
        address: String = "",
    ): Result<PaxSiPayResponseModel> = withContext(Dispatchers.IO) {
        // Same guarded terminal lookup as initRequest: a throw is logged and terminal is cleared,
        // so it cannot carry over from an earlier call.
        try {
            terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)
        } catch (t: Throwable) {
            MBLogUtils.writeEvent(
                event = "PAX",
                params = mapOf(
                    "POSLinkSemi.getInstance() abnormal! cause:" to "${t.cause}",
                    "message" to t.message,
                    "commSetting" to "$commSetting"
                )
            )
            terminal = null
        }

        if (terminal == null) {
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = StringUtils.getString(R.string.payment_terminal_no_terminal)
                )
            )
        }

        // One DoCreditRequest carries amount, transaction type, trace, behavior and optional card
        // and AVS blocks; each block is attached through its own setter.
        val request = DoCreditRequest()

        //设置交易金额
        val amountRequest = AmountRequest()
        // The amount string is passed through unchanged, so its format must already be what the
        // terminal expects.
        amountRequest.setTransactionAmount(amount)
        request.setAmountInformation(amountRequest)
        //设置交易类型 预授权
        request.setTransactionType(TransactionType.AUTHORIZATION)
        //设置ECR流水号对象
        val traceInformationRequest = TraceRequest()
        //设置ECR reference number
        traceInformationRequest.setEcrReferenceNumber("1")
        // Every request built in this class uses the same ECR reference number, "1".
        request.setTraceInformation(traceInformationRequest)
        // 重复性检测
        val transactionBehaviorRequest = TransactionBehavior()
        // Sets the duplicate flag to "1" for every authorization, so repeated requests are sent
        // with the same behavior.
        transactionBehaviorRequest.setForceDuplicate("1")
        request.setTransactionBehavior(transactionBehaviorRequest)

        // All four fields must be non-empty. If any one is missing, no account or AVS block is
        // attached even when the others were supplied.
        if (
            account != "" && expiry != "" && cvv != "" && zipCode != ""
        ) {
            // Manual card entry: account, expiry and CVV go into the account block, and the zip
            // code and address go into the AVS block.
            val accountRequest = AccountRequest()
            accountRequest.setAccount(account)
            accountRequest.setCardExpireDate(expiry)
            accountRequest.setCvvCode(cvv)
            request.setAccountInformation(accountRequest)
            //输入地址和邮编信息
            val avsRequest = AvsRequest()
            avsRequest.setZipCode(zipCode)
            avsRequest.setAddress(address)
            request.setAvsInformation(avsRequest)
        } else if (AppConfig.isDevBuild()) {
            // The fixed test card is used only when the build is a dev build and the
            // paxTestAccountKey preference is true; the preference defaults to false.
            val usingTestCard = PreferenceStore.get(
                context, paxTestAccountKey, false
            )

            if (usingTestCard) {
                // for debug only
                val accountRequest = AccountRequest()
                accountRequest.setAccount("4000000000000002")
                accountRequest.setCardExpireDate("1225")
                accountRequest.setCvvCode("123")
                request.setAccountInformation(accountRequest)
                //输入地址和邮编信息
                val avsRequest = AvsRequest()
                avsRequest.setZipCode("12345")
                avsRequest.setAddress("123 N CENTRAL")
                request.setAvsInformation(avsRequest)
            }
        }

        // doCredit may throw. The throw is logged with the amount and turned into null, so the
        // caller gets a failure Result instead of an exception.
        val result: ExecutionResult<DoCreditResponse>? = try {
            terminal!!.transaction.doCredit(request)
        } catch (e: Throwable) {
            e.printStackTrace()
            MBLogUtils.writeEvent(
                event = "PAX",
                params = mapOf(
                    "doCredit AUTHORIZATION catch exception 1, cause:" to "${e.cause}",
                    "message" to e.message,
                    "amount" to amount
                )
            )
            null
        }
        if (result == null) {
            // Code "1" with a fixed message marks that the SDK call itself threw.
            return@withContext Result.failure(PaxAuthorizationException("1", "doCredit failed"))
        }

        if (result!!.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()

            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixTransaction.TransactionDoCreditResponse::class.java
            )

            try {
                // On success, each field is read through safe calls with orEmpty, so a missing
                // section of the response gives "" instead of failing.
                if (responseData.responseCode?.toInt() == 0) {
                    val cardType = responseData.accountInformation?.cardType?.name.orEmpty()
                    val account = responseData.accountInformation?.account.orEmpty()
                    val globalUid = responseData.paymentTransactionInformation?.globalUid.orEmpty()
                    val hostReferenceNumber =
                        responseData.hostInformation?.hostReferenceNumber.orEmpty()
                    // The batch number is taken from paymentTransactionInformation.sn, and hostId
                    // from edcType.
                    val batchNumber = responseData.paymentTransactionInformation?.sn.orEmpty()
                    val authorizationCode = responseData.hostInformation?.authorizationCode.orEmpty()
                    val hostId = responseData.paymentTransactionInformation?.edcType.orEmpty()
                    val entryMode = responseData.accountInformation?.entryMode?.name.orEmpty()
                    val transactionTime = responseData.traceInformation?.timeStamp.orEmpty()
                    // terminalId is always sent back empty.
                    val terminalId = ""
                    // The arguments are positional, so their order must match the
                    // PaxSiPayResponseModel constructor.
                    return@withContext Result.success(
                        PaxSiPayResponseModel(
                            cardType,
                            account,
                            globalUid,
                            hostReferenceNumber,
                            batchNumber,
                            authorizationCode,
                            hostId,
                            entryMode,
                            transactionTime,
                            terminalId
                        )
                    )
                } else if (responseData.responseCode == "100040") {
                    // This code is compared as a string, but the toInt() on the first branch has
                    // already run. A non-numeric code therefore goes to the catch before reaching
                    // this check.
                    return@withContext Result.failure(
                        PaxInsufficientFundUserDeclineException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                } else if (responseData.responseCode?.toInt() == 100002) {
                    // 用户点击取消
                    return@withContext Result.failure(
                        PaxAbortedException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                } else {
                    // 授权失败
                    return@withContext Result.failure(
                        PaxAuthorizationException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                // Parse failures are logged with the amount and reported as
                // PaxAuthorizationException with the raw code and message.
                e.printStackTrace()
                MBLogUtils.writeEvent(
                    event = "PAX",
                    params = mapOf(
                        "doCredit AUTHORIZATION catch exception 2, cause:" to "${e.cause}",
                        "message" to e.message,
                        "amount" to amount
                    )
                )
                return@withContext Result.failure(
                    PaxAuthorizationException(
                        responseData.responseCode,
                        responseData.responseMessage
                    )
                )
            }
        } else {
            // The SDK reported failure or returned no response; the code is "1" and the message is
            // the SDK's result message.
            return@withContext Result.failure(PaxAuthorizationException("1", result.message()))
        }
    }

    /**
     * Completes an earlier authorization, identified by globalUid, for amount plus tipAmount. With
     * printReceipt false the terminal is told to print no receipt.
     */
    suspend fun postAuthorization(
        context: Context,
        globalUid: String,
        amount: String,
        tipAmount: String,
        printReceipt: Boolean = false,
    ): Result<PaxSiPayResponseModel> = withContext(Dispatchers.IO) {
        // This lookup is not wrapped in try, so a throw from getTerminal reaches the caller as an
        // exception and not as a failure Result.
        terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)

        if (terminal == null) {
            // The missing-terminal code here is "1"; most other operations use "2".
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "1",
                    msg = StringUtils.getString(R.string.payment_terminal_no_terminal)
                )
            )
        }

        val request = DoCreditRequest()
        //设置交易金额
        val amountRequest = AmountRequest()
        amountRequest.setTransactionAmount(amount)
        // The tip goes in the same amount block as the transaction amount.
        amountRequest.setTipAmount(tipAmount)
        request.setAmountInformation(amountRequest)

        //设置交易类型 请款
        request.setTransactionType(TransactionType.POST_AUTHORIZATION)
        //设置ECR流水号对象
        val traceInformationRequest = TraceRequest()
        //设置ECR reference number
        traceInformationRequest.setEcrReferenceNumber("1")
        request.setTraceInformation(traceInformationRequest)
        //设置交易参数对象
        val hostGatewayRequest = HostGateway()

        //设置Global UID
        hostGatewayRequest.setGlobalUid(globalUid)
        // The HostGateway's global UID ties this post-authorization to the original authorization.
        request.setHostGateway(hostGatewayRequest)
        //重复性检测
        val transactionBehaviorRequest = TransactionBehavior()
        transactionBehaviorRequest.setForceDuplicate("1")
        if (printReceipt.not()) {
            // Only the false case sets a flag; with printReceipt true, the terminal's default
            // receipt behavior applies.
            transactionBehaviorRequest.setReceiptPrintFlag(ReceiptPrintFlag.NO_RECEIPT)
        }

        request.setTransactionBehavior(transactionBehaviorRequest)

        // Not wrapped in try: a throw from doCredit propagates out of this method.
        val result: ExecutionResult<DoCreditResponse> = terminal!!.transaction.doCredit(request)

        if (result.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()

            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixTransaction.TransactionDoCreditResponse::class.java
            )

            try {
                // A successful capture fills only five named fields of the model; the terminal's
                // sn goes into deviceSn.
                if (responseData.responseCode?.toInt() == 0) {
                    val cardType = responseData.accountInformation?.cardType?.name.orEmpty()
                    val account = responseData.accountInformation?.account.orEmpty()
                    val globalUid = responseData.paymentTransactionInformation?.globalUid.orEmpty()
                    val hostReferenceNumber =
                        responseData.hostInformation?.hostReferenceNumber.orEmpty()
                    val sn = responseData.paymentTransactionInformation?.sn.orEmpty()

                    return@withContext Result.success(
                        PaxSiPayResponseModel(
                            cardType = cardType,
                            cardNo = account,
                            globalUid = globalUid,
                            hostReferenceNumber = hostReferenceNumber,
                            deviceSn = sn
                        )
                    )
                } else if (responseData.responseCode?.toInt() == 100023) {
                    // Codes 100023, 100003 and 100021 each map to their own exception type, so
                    // callers can tell them apart from a generic post-authorization failure.
                    return@withContext Result.failure(
                        Pax100023ErrorException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                } else if (responseData.responseCode?.toInt() == 100003) {
                    return@withContext Result.failure(
                        Pax100003ErrorException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                } else if (responseData.responseCode?.toInt() == 100021) {
                    return@withContext Result.failure(
                        PaxAlreadyCompletedException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                } else if (responseData.responseCode == "100001") {
                    // 超时
                    return@withContext Result.failure(
                        PaxTimeOutException(
                            responseData.responseCode, responseData.responseMessage
                        )
                    )
                } else {
                    // Any other numeric code becomes PaxPostAuthorizationException with the
                    // terminal's code and message.
                    return@withContext Result.failure(
                        PaxPostAuthorizationException(
                            responseData.responseCode, responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Unlike the other operations, a parse failure here reports the exception's cause
                // and message instead of the terminal's response code.
                return@withContext Result.failure(
                    PaxPostAuthorizationException(
                        "${e.cause}", e.message
                    )
                )
            }
        } else {
            return@withContext Result.failure(PaxPostAuthorizationException("1", result.message()))
        }
    }

    /**
     * Cancels on whatever terminal the last operation stored, without fetching a new one. It does
     * nothing if no terminal has been obtained, and it can target an operation still running in
     * another coroutine.
     */
    suspend fun cancel() {
        withContext(Dispatchers.IO) {
            if (terminal != null) {
                terminal!!.cancel()
            }
        }
    }

    /**
     * Refunds amount, linked to an earlier sale through hostReferenceNumber. Any non-zero response
     * code becomes PaxTransactionReturnException.
     */
    suspend fun transactionReturn(
        context: Context,
        hostReferenceNumber: String,
        amount: String,
    ): Result<PaxSiPayResponseModel> = withContext(Dispatchers.IO) {
        // Not wrapped in try, so getTerminal exceptions reach the caller.
        terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)

        if (terminal == null) {
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = StringUtils.getString(R.string.payment_terminal_no_terminal)
                )
            )
        }

        val request = DoCreditRequest()

        //设置交易金额
        val amountRequest = AmountRequest()
        amountRequest.setTransactionAmount(amount)
        request.setAmountInformation(amountRequest)
        //设置交易类型 退款
        request.setTransactionType(TransactionType.RETURN)
        //设置ECR流水号对象
        val traceInformationRequest = TraceRequest()
        //设置ECR reference number
        traceInformationRequest.setEcrReferenceNumber("1")
        request.setTraceInformation(traceInformationRequest)

        // As in authorization, the fixed test card is attached only in dev builds with the
        // paxTestAccountKey preference set.
        if (AppConfig.isDevBuild()) {
            val usingTestCard = PreferenceStore.get(
                context, paxTestAccountKey, false
            )
            if (usingTestCard) {
                //设置卡号对象
                val accountRequest = AccountRequest()
                accountRequest.setAccount("4000000000000002")
                accountRequest.setCardExpireDate("1225")
                accountRequest.setCvvCode("123")
                request.setAccountInformation(accountRequest)
                //输入地址和邮编信息
                val avsRequest = AvsRequest()
                avsRequest.setZipCode("12345")
                avsRequest.setAddress("123 N CENTRAL")
                request.setAvsInformation(avsRequest)
            }
        }

        // When hostReferenceNumber equals "88888888", no HostGateway block is attached. Any other
        // value, for example "12345678", is sent as the host reference number.
        if (hostReferenceNumber != "88888888") {
            val hostGateway = HostGateway()
            hostGateway.setHostReferenceNumber(hostReferenceNumber)
            request.setHostGateway(hostGateway)
        }

        // Not wrapped in try, so a throw from doCredit propagates out of this method.
        val result: ExecutionResult<DoCreditResponse> = terminal!!.transaction.doCredit(request)
        if (result.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()

            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixTransaction.TransactionDoCreditResponse::class.java
            )

            try {
                if (responseData.responseCode?.toInt() == 0) {
                    val cardType = responseData.accountInformation?.cardType?.name.orEmpty()
                    val account = responseData.accountInformation?.account.orEmpty()
                    val globalUid = responseData.paymentTransactionInformation?.globalUid.orEmpty()
                    // A separate name keeps the parameter hostReferenceNumber from being shadowed;
                    // the model receives the value the terminal returned.
                    val responseHostReferenceNumber =
                        responseData.hostInformation?.hostReferenceNumber.orEmpty()
                    val sn = responseData.paymentTransactionInformation?.sn.orEmpty()

                    return@withContext Result.success(
                        PaxSiPayResponseModel(
                            cardType = cardType,
                            cardNo = account,
                            globalUid = globalUid,
                            hostReferenceNumber = responseHostReferenceNumber,
                            deviceSn = sn
                        )
                    )
                } else {
                    // Return failures are not split by code: every non-zero code yields the same
                    // exception type.
                    return@withContext Result.failure(
                        PaxTransactionReturnException(
                            responseData.responseCode, responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext Result.failure(
                    PaxTransactionReturnException(
                        responseData.responseCode, responseData.responseMessage
                    )
                )
            }
        } else {
            return@withContext Result.failure(PaxTransactionReturnException("1", result.message()))
        }
    }

    /**
     * Resets the terminal and returns true on success. A throw from getTerminal is only logged and
     * does not clear terminal, so a terminal from an earlier call is reused if one exists.
     */
    suspend fun resetRequest(
        context: Context,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)
            CommLog.v("resetRequest getInstance success!")
        } catch (t: Throwable) {
            LogUtils.d("resetRequest failed! cause:${t.cause},message:${t.message}")
            CommLog.v("resetRequest failed! cause:${t.cause},message:${t.message}")
        }

        if (terminal == null) {
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = StringUtils.getString(R.string.payment_terminal_no_terminal)
                )
            )
        }

        // The !! relies on the null check just above.
        val result: ExecutionResult<ResetResponse> = terminal!!.manage.reset()

        if (result.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()
            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixManage.ManageResetResponse::class.java
            )

            try {
                // Code 0 is the only success. Other numeric codes and unparseable codes both
                // produce PaxResetException with the terminal's code and message.
                if (responseData.responseCode?.toInt() == 0) {
                    //reset成功
                    CommLog.v("manage.reset success!")
                    return@withContext Result.success(true)
                } else {
                    return@withContext Result.failure(
                        PaxResetException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext Result.failure(
                    PaxResetException(
                        responseData.responseCode, responseData.responseMessage
                    )
                )
            }
        } else {
            // Same encoding as initRequest: the isSuccessful flag as text, then the response and
            // message joined with '#'.
            return@withContext Result.failure(
                PaxResetException(
                    "${result.isSuccessful}",
                    "${result.response()?.toString()}#${result.message()}"
                )
            )
        }
    }

    /**
     * Voids an earlier transaction identified by globalUid. No amount or card data is sent.
     */
    suspend fun transactionVoid(
        context: Context,
        globalUid: String,
    ): Result<PaxSiPayResponseModel> = withContext(Dispatchers.IO) {
        // Not wrapped in try, so getTerminal exceptions reach the caller.
        terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)

        if (terminal == null) {
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = StringUtils.getString(R.string.payment_terminal_no_terminal)
                )
            )
        }

        val request = DoCreditRequest()

        //设置交易类型 取消
        request.setTransactionType(TransactionType.VOID)
        //设置ECR流水号对象
        val traceInformationRequest = TraceRequest()

        //设置ECR reference number
        traceInformationRequest.setEcrReferenceNumber("1")
        request.setTraceInformation(traceInformationRequest)

        //设置交易参数对象
        val hostGatewayRequest = HostGateway()
        //设置Global UID
        hostGatewayRequest.setGlobalUid(globalUid)
        // The global UID in the HostGateway is the only reference to the transaction being voided.
        request.setHostGateway(hostGatewayRequest)

        val result: ExecutionResult<DoCreditResponse> = terminal!!.transaction.doCredit(request)

        if (result.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()

            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixTransaction.TransactionDoCreditResponse::class.java
            )
            try {
                if (responseData.responseCode?.toInt() == 0) {
                    val cardType = responseData.accountInformation?.cardType?.name.orEmpty()
                    val account = responseData.accountInformation?.account.orEmpty()
                    // A separate name keeps the globalUid parameter from being shadowed; the model
                    // gets the UID the terminal returned.
                    val responseGlobalUid =
                        responseData.paymentTransactionInformation?.globalUid.orEmpty()
                    val hostReferenceNumber =
                        responseData.hostInformation?.hostReferenceNumber.orEmpty()
                    val sn = responseData.paymentTransactionInformation?.sn.orEmpty()

                    return@withContext Result.success(
                        PaxSiPayResponseModel(
                            cardType = cardType,
                            cardNo = account,
                            globalUid = responseGlobalUid,
                            hostReferenceNumber = hostReferenceNumber,
                            deviceSn = sn
                        )
                    )
                } else if (responseData.responseCode?.toInt() == 100023) {
                    // Code 100023 is singled out here, as in postAuthorization; every other
                    // non-zero code becomes PaxTransactionVoidException.
                    return@withContext Result.failure(
                        Pax100023ErrorException(
                            responseData.responseCode, responseData.responseMessage
                        )
                    )
                } else {
                    return@withContext Result.failure(
                        PaxTransactionVoidException(
                            responseData.responseCode, responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext Result.failure(
                    PaxTransactionVoidException(
                        responseData.responseCode, responseData.responseMessage
                    )
                )
            }
        } else {
            return@withContext Result.failure(PaxTransactionVoidException("1", result.message()))
        }
    }

    /**
     * Selects a TCP connection to ip and port, with 60_000 passed as the TcpSetting's third
     * argument. commSetting is replaced in every case.
     */
    fun setTcpSetting(ip: String, port: String) {
        val tcpSetting = TcpSetting(ip, port, 60_000)
        // If the new setting does not equal the current one, any cached terminal is removed so
        // that the next getTerminal builds one for the new address.
        if (tcpSetting != commSetting) {
            terminal?.let {
                //重新获取Terminal
                try {
                    POSLinkSemi.getInstance()
                        .removeTerminal(it)
                    // terminal is cleared only after removal succeeds. On failure the old terminal
                    // stays cached, and the user sees a toast while the error is logged with the
                    // ip and port.
                    terminal = null
                } catch (t: Throwable) {
                    ToastUtils.showLong(R.string.payment_terminal_remove_teminal_faile)
                    MBLogUtils.writeEvent(
                        event = "PAX",
                        params = mapOf(
                            "setTcpSetting removeTerminal abnormal! cause:" to "${t.cause}",
                            "message" to t.message,
                            "ip" to ip,
                            "port" to port
                        )
                    )
                }
            }
        }
        commSetting = tcpSetting
    }

    /**
     * Selects the AIDL connection built with AidlSetting's defaults, removing any cached terminal
     * when the setting changes.
     */
    fun setAidlSetting() {
        val defaultSetting = AidlSetting()
        if (defaultSetting != commSetting) {
            // removeTerminal is not guarded here. If it throws, the exception propagates and
            // commSetting keeps its old value.
            terminal?.let {
                //重新获取Terminal
                POSLinkSemi.getInstance()
                    .removeTerminal(it)
                terminal = null
            }
        }
        commSetting = defaultSetting
    }

    /**
     * Turns on SDK file logging at DEBUG level, kept for 30 days under the name "POSLog" in
     * logFilePath. A failure is shown as a toast and logged, never thrown.
     */
    fun configureLog(logFilePath: String) {
        val logSetting = LogSetting()
        logSetting.setEnable(true)
        logSetting.setLevel(LogSetting.LogLevel.DEBUG)
        logSetting.setDays(30)
        logSetting.setFileName("POSLog")
        logSetting.setFilePath(logFilePath)

        try {
            POSLinkSemi.getInstance().setLogSetting(logSetting)
        } catch (t: Throwable) {
            ToastUtils.showLong(R.string.payment_terminal_get_instance_failed)
            MBLogUtils.writeEvent(
                event = "PAX",
                params = mapOf(
                    "init logSetting failed，cause:" to "${t.cause}",
                    "message" to t.message
                )
            )
        }
    }

    fun init(ip: String?, port: String?) {
        // Uses the app's external cache directory. When it is unavailable the path is "", which is
        // still passed to configureLog.
        val logFilePath = Utils.getApp().externalCacheDir?.path
        configureLog(logFilePath ?: "")

        // A null or blank ip or port selects AIDL; for example init(null, "8080") uses AIDL. Only
        // when both are present does TCP get used.
        if (ip.isNullOrBlank() || port.isNullOrBlank()) {
            setAidlSetting()
        } else {
            setTcpSetting(ip, port)
        }
    }

    /**
     * Shows a dialog with title and up to four buttons on the terminal. It returns the pressed
     * button's number, or -1 when the user cancels (code 100002).
     */
    suspend fun showDialog(
        context: Context,
        title: String,
        buttons: List<String>,
    ): Result<PaxSiPayFormResponseModel> = withContext(Dispatchers.IO) {
        try {
            // A throw is only logged, and terminal is not cleared, so an earlier terminal is
            // reused if one exists.
            terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)
        } catch (t: Throwable) {
            LogUtils.d("showDialog getInstance failed! cause:${t.cause},message:${t.message}")
            CommLog.v("showDialog getInstance failed! cause:${t.cause},message:${t.message}")
        }

        if (terminal == null) {
            val msgStr = StringUtils.getString(R.string.payment_terminal_no_terminal)
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = msgStr
                )
            )
        }

        val request = ShowDialogRequest()
        //设置标题
        request.setTitle(title)

        // only the first four entries map to terminal buttons
        var index = 0
        // A button is built for every entry, but only indices 0 to 3 are assigned. An empty list
        // sends a dialog with no buttons set.
        for (item in buttons) {
            val button = SdButton.builder().name(item).build()
            if (index == 0) {
                request.setButton1(button)
            }
            if (index == 1) {
                request.setButton2(button)
            }
            if (index == 2) {
                request.setButton3(button)
            }
            if (index == 3) {
                request.setButton4(button)
            }
            index++
        }

        // Exceptions from showDialog are logged and turned into null, which becomes
        // PaxShowDialogException code "1".
        val result: ExecutionResult<ShowDialogResponse>? = try {
            terminal!!.form.showDialog(request)
        } catch (t: Throwable) {
            LogUtils.d("showDialog failed! cause:${t.cause},message:${t.message}")
            CommLog.v("showDialog failed! cause:${t.cause},message:${t.message}")
            null
        }
        if (result == null) {
            return@withContext Result.failure(PaxShowDialogException("1", "showDialog failed"))
        }

        if (result!!.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()
            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixForm.FormShowDialogResponse::class.java
            )
            try {
                if (responseData.responseCode?.toInt() == 0) {
                    CommLog.v("showDialog success!")
                    // buttonNumber!! throws if the terminal omits it, and toInt() throws if it is
                    // not numeric. Either exception is caught below and reported with the success
                    // code.
                    val index = responseData.buttonNumber!!.toInt()
                    return@withContext Result.success(PaxSiPayFormResponseModel(buttonNumber = index))
                } else if (responseData.responseCode?.toInt() == 100002) {
                    // 点击取消
                    return@withContext Result.success(PaxSiPayFormResponseModel(buttonNumber = -1))
                } else {
                    // This is reached for codes other than 0 and 100002. Because 100002 is
                    // returned as a success with buttonNumber -1, callers must check for -1
                    // themselves.
                    return@withContext Result.failure(
                        PaxShowDialogException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext Result.failure(
                    PaxShowDialogException(
                        responseData.responseCode,
                        responseData.responseMessage
                    )
                )
            }
        } else {
            return@withContext Result.failure(PaxShowDialogException("1", result.message()))
        }
    }

    /**
     * Prompts on the terminal for a tip with a currency keypad, limited to maxLength characters.
     * It returns the entered text, or "" if the response has none.
     */
    suspend fun showInputText(
        context: Context,
        maxLength: Int,
    ): Result<PaxSiPayFormResponseModel> = withContext(Dispatchers.IO) {
        try {
            // As in showDialog, a lookup failure is only logged and any earlier terminal is kept.
            terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)
        } catch (t: Throwable) {
            LogUtils.d("showInputText getInstance failed! cause:${t.cause},message:${t.message}")
            CommLog.v("showInputText getInstance failed! cause:${t.cause},message:${t.message}")
        }

        if (terminal == null) {
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = StringUtils.getString(R.string.payment_terminal_no_terminal)
                )
            )
        }

        // The title is the SDK's fixed ENTER_TIP prompt, not caller text. maxLength is sent as a
        // string, so 6 becomes "6".
        val request = InputTextRequest()
        //设置标题
        request.setTitle(InputTextPrompt.ENTER_TIP)
        //设置输入类型（据输入类型显示键盘）
        request.setInputType(InputType.CURRENCY)
        // 设置最大输入位数
        request.setMaxLength(maxLength.toString())
        // Exceptions from inputText are logged and turned into null, which becomes
        // PaxShowInputTextException code "1".
        val result: ExecutionResult<InputTextResponse>? = try {
            terminal!!.form.inputText(request)
        } catch (t: Throwable) {
            LogUtils.d("showInputText failed! cause:${t.cause},message:${t.message}")
            CommLog.v("showInputText failed! cause:${t.cause},message:${t.message}")
            null
        }
        if (result == null) {
            return@withContext Result.failure(PaxShowInputTextException("1", "inputText failed"))
        }
        if (result!!.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()
            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixForm.FormInputTextResponse::class.java
            )

            try {
                // Only code 0 succeeds. A cancel or any other code becomes
                // PaxShowInputTextException, unlike showDialog, which reports a cancel as a
                // success.
                if (responseData.responseCode?.toInt() == 0) {
                    CommLog.v("showInputText success! ")
                    return@withContext Result.success(
                        PaxSiPayFormResponseModel(
                            inputText = responseData.text.orEmpty()
                        )
                    )
                } else {
                    return@withContext Result.failure(
                        PaxShowInputTextException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext Result.failure(
                    PaxShowInputTextException(
                        responseData.responseCode,
                        responseData.responseMessage
                    )
                )
            }
        } else {
            return@withContext Result.failure(PaxShowInputTextException("1", result.message()))
        }
    }

    /**
     * Closes the current batch on the terminal and returns true on success. getTerminal is not
     * wrapped in try here, so its exceptions reach the caller.
     */
    suspend fun batchClose(
        context: Context,
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        terminal = POSLinkSemi.getInstance().getTerminal(context, commSetting)

        if (terminal == null) {
            return@withContext Result.failure(
                PaxNoTerminalException(
                    code = "2",
                    msg = StringUtils.getString(R.string.payment_terminal_no_terminal)
                )
            )
        }

        // A default BatchCloseRequest with no fields set is sent through the terminal's batch
        // interface.
        val result: ExecutionResult<BatchCloseResponse> = terminal!!.batch.run {
            val request = BatchCloseRequest()
            batchClose(request)
        }
        if (result.isSuccessful && result.response() != null) {
            val response: BaseResponse = result.response()
            // Only responseCode and responseMessage of the converted model are read.
            val responseData = GsonEnumConverter.convert(
                response,
                RenvaNixForm.FormShowDialogResponse::class.java
            )

            try {
                // Code 0 means the batch closed. Other numeric codes and parse failures both yield
                // PaxBatchCloseException with the terminal's code and message.
                if (responseData.responseCode?.toInt() == 0) {
                    return@withContext Result.success(true)
                } else {
                    return@withContext Result.failure(
                        PaxBatchCloseException(
                            responseData.responseCode,
                            responseData.responseMessage
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return@withContext Result.failure(
                    PaxBatchCloseException(
                        responseData.responseCode,
                        responseData.responseMessage
                    )
                )
            }
        } else {
            // SDK-level failure or missing response: code "1" with the SDK's result message.
            return@withContext Result.failure(PaxBatchCloseException("1", result.message()))
        }
    }
}
