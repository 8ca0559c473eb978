package calrira.pay

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.fensaren.data.pay.pax_si.exception.CalriRaException
import com.fensaren.data.pay.pax_si.exception.NetworkRequestException
import com.fensaren.data.pay.pax_si.exception.ParsingException
import com.fensaren.data.pay.pax_si.model.BaseTransactionResultDetails
import com.fensaren.data.pay.pax_si.model.CNPTransactionType
import com.fensaren.data.pay.pax_si.model.CancelTransactionDetails
import com.fensaren.data.pay.pax_si.model.CancelTransactionDetailsResponse
import com.fensaren.data.pay.pax_si.model.CommonRequest
import com.fensaren.data.pay.pax_si.model.CommonResponse
import com.fensaren.data.pay.pax_si.model.CreditTerms
import com.fensaren.data.pay.pax_si.model.EMVTransType
import com.fensaren.data.pay.pax_si.model.PerformCNPTransactionDetails
import com.fensaren.data.pay.pax_si.model.PerformTransactionDetails
import com.fensaren.data.pay.pax_si.model.ResultCode
import com.fensaren.data.pay.pax_si.model.TPEParamsDetails
import com.fensaren.data.pay.pax_si.model.TransDetailsRequest
import com.fensaren.data.pay.pax_si.model.TransDetailsResponse
import app.format.AppConfig
import preference.PreferenceStore
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.lang.reflect.Type
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CalriRaSiPayManager {
        companion object {
            private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaTypeOrNull()

            private fun verifyAllHostnames(hostname: String?, sslSession: SSLSession?): Boolean {
                return true
            }
        }

    /**
     * Request ids come from incrementAndGet, so the first request of an instance sends "1", and
     * concurrent calls still get distinct ids.
     */
    private val requestCounter = AtomicInteger(0)

    private val logTag = "CalriRaSiPayManager"

    /**
     * Empty until setConnectionParams runs; terminalId is sent as transTPEID in cancel and
     * transaction details.
     */
    private var host = ""
    private var port = ""
    private var terminalId = ""

    /**
     * Built on first use. Because it is lazy, the timeouts read timeoutSeconds after construction
     * has set it to 75. A plain initializer here would read it before its own declaration had run
     * and get 0.
     */
    private val client: OkHttpClient by lazy {
        // Create a SSL context to trust all certificates
        val trustAllCerts = arrayOf<TrustManager>(
            object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {}

                override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {}

                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return emptyArray()
                }
            }
        )

        // Configure the SSL context with the trusting trust manager
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, trustAllCerts, SecureRandom())

        // Connect, write and read all share one limit of 75 seconds, which is longer than the
        // 60-second nTimeout sent to the terminal.
        OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustAllCerts[0] as X509TrustManager)
            .hostnameVerifier(::verifyAllHostnames)
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build()
    }

    // Timeout duration in seconds
    private val timeoutSeconds = 75L
    /**
     * Sent as nTimeout only in the card-present Perform_Transaction details.
     */
    private val transactionTimeout = 60

    /**
     * Succeeds only when the reply has details and their resultCode equals ABSEMV_OK's code.
     * Otherwise it fails with a CalriRaException carrying the code as text and the terminal's
     * message.
     */
    suspend fun cancelTransaction(transPOSId: String): Result<CancelTransactionDetailsResponse> = try {
        val cancelTransactionDetails = CancelTransactionDetails(
            transPOSID = transPOSId,
            transTPEID = terminalId
        )

        // The full generic type must be passed explicitly because T is erased at runtime, and Gson
        // needs it to build details of the right class.
        val type =
            object : TypeToken<CommonResponse<CancelTransactionDetailsResponse>>() {}.type
        // getOrThrow rethrows a failure from sendRequest, and the catch below wraps that same
        // exception back into Result.failure.
        val response = sendRequest<CancelTransactionDetailsResponse>(
            "Cancel_Transaction", cancelTransactionDetails, type
        ).getOrThrow()

        val details = response.details ?: throw ParsingException("Details not found")

        if (details.resultCode != ResultCode.ABSEMV_OK.code) {
            throw CalriRaException(details.resultCode.toString(), details.resultMsg)
        }

        Result.success(details)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Unlike cancel and perform, no resultCode is checked; any reply with details counts as
     * success.
     */
    suspend fun getTPEParamsDetails(): Result<TPEParamsDetails> = try {
        val type =
            object : TypeToken<CommonResponse<TPEParamsDetails>>() {}.type

        val response =
            sendRequest<TPEParamsDetails>("Get_TPE_Params", null, type).getOrThrow()

        val details = response.details ?: throw ParsingException("Details not found")
        Result.success(details)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Looks a transaction up by the terminal-side id passed in, not by the configured terminalId,
     * and does not check resultCode.
     */
    suspend fun getTransDetails(transTPEID: String): Result<TransDetailsResponse> = try {
        val type =
            object : TypeToken<CommonResponse<TransDetailsResponse>>() {}.type
        val transDetailsRequest = TransDetailsRequest(transTPEID = transTPEID)

        val response = sendRequest<TransDetailsResponse>(
            "Get_Trans_Details", transDetailsRequest, type
        ).getOrThrow()

        val details = response.details ?: throw ParsingException("Details not found")
        Result.success(details)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Nulls become empty strings and nothing is validated. With an empty host, building the
     * request URL in sendRequest throws, and the caller's catch turns that into a failure.
     */
    fun setConnectionParams(host: String?, port: String?, terminalId: String?) {
        this.host = host ?: ""
        this.port = port ?: ""
        this.terminalId = terminalId ?: ""
    }

    /**
     * Case-insensitive substring match on one fixed message text; a null message gives false.
     */
    private fun isCancelMessage(msg: String?): Boolean {
        return msg?.contains("קריאת הכרטיס בוטלה", ignoreCase = true) == true
    }

    suspend fun performTransaction(
        context: Context,
        posTransID: String,
        amount: String,
        currency: String,
        inputCardNumber: String,
        inputExpDate: String,
        inputCVV: String,
        inputZipCode: String,
        inputAddress: String
    ): Result<BaseTransactionResultDetails> {
        val isDevBuild = AppConfig.isDevBuild()
        // The test account applies only when the build is a dev build and the stored flag is true;
        // release builds always use the caller's input.
        val isTestAccountEnabled = isDevBuild && PreferenceStore.get(context, paxTestAccountKey, false)

        // The test triple has an empty CVV, so sendTransactionRequest sends it down the
        // card-present path, and the test card number and date are not transmitted.
        val (cardNumber, expDate, cvv) = if (isDevBuild && isTestAccountEnabled) {
            Triple("TEST_CARD_NUMBER", "0629", "") // Use hardcoded test credit card
        } else {
            Triple(inputCardNumber, inputExpDate, inputCVV) // Use user input
        }

        return try {
            val response = sendTransactionRequest(
                cardNumber,
                expDate,
                cvv,
                posTransID,
                amount
            ).getOrThrow()

            val details = response.details ?: throw ParsingException("Details not found")

            // The result code is checked before the message, so a reply with the OK code but the
            // cancel text still becomes a failure, carrying the OK code.
            if (details.resultCode != ResultCode.ABSEMV_OK.code) {
                throw CalriRaException(details.resultCode.toString(), details.resultMsg)
            }

            // Check for cancel message
            if (isCancelMessage(details.resultMsg)) {
                throw CalriRaException(details.resultCode.toString(), details.resultMsg)
            }

            Result.success(details)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Builds a card-not-present sale with a fixed shape: one payment, regular credit terms,
     * internet entry, not pre-authorised. amount.toInt() throws on input like "12.50", and
     * performTransaction's catch turns that into a failure.
     */
    @Suppress("SameParameterValue")
        private suspend fun sendCNPTransactionRequest(
            cardNumber: String,
            expDate: String,
            cvv: String,
            posTransID: String,
            amount: String
        ): Result<CommonResponse<BaseTransactionResultDetails>> {
            val performCNPTransactionDetails = PerformCNPTransactionDetails(
                CNPTransType = CNPTransactionType.CNP_BY_INTERNET,
                CNPTransPAN = cardNumber,
                CNPTranExpDate = expDate,
                CNPTransCVV2 = cvv,
                transPOSID = posTransID,
                transTPEID = terminalId,
                amount = amount.toInt(),
                currency = 376,
                EMVTransType = EMVTransType.TRANS_REGULAR_SALE,
                nPayments = 1.0,
                creditTerms = CreditTerms.REGULAR,
                CNPGroup = "",
                forceOnline = false,
                cardReadTimeout = 300,
                isPreAuth = false
            )

            val type = object :
                TypeToken<CommonResponse<BaseTransactionResultDetails>>() {}.type
            // T is inferred as BaseTransactionResultDetails from the declared return type,
            // matching the type token.
            return sendRequest(
                "Perform_CNP_Transaction",
                performCNPTransactionDetails,
                type
            )
        }

        private suspend fun <T> sendRequest(
            method: String,
            details: Any?,
            type: Type
    ): Result<CommonResponse<T>> {
        // The counter advances even when the request later fails, so ids can skip numbers as seen
        // by the terminal.
        val commonRequest = CommonRequest(requestCounter.incrementAndGet().toString(), method, details)
        val json = GsonUtils.toJson(commonRequest)

        // The request is built outside the try below, so an invalid URL throws to the caller
        // instead of becoming a failure here.
        val request = Request.Builder()
            .url("https://$host:$port/JTerminal")
            .post(json.toRequestBody(JSON_MEDIA_TYPE))
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .build()

        // execute() blocks the thread, so the call runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                Log.d(logTag, "Sending request...")
                Log.d(logTag, "Request method: $method")
                Log.d(logTag, "Request headers: ${request.headers}")

                // use closes the response on every exit, including the early returns.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // A non-2xx status fails with NetworkRequestException holding the code;
                        // the body is not read.
                        Log.e(logTag, "HTTP request failed with status code: ${response.code}")
                        return@withContext Result.failure(
                            NetworkRequestException("HTTP Status Code: ${response.code}")
                        )
                    }

                    // string() consumes the body, so it can be read only once; a missing body
                    // gives null.
                    val responseBody = response.body?.string()
                    Log.d(logTag, "Response body: $responseBody")

                    if (responseBody.isNullOrEmpty()) {
                        return@withContext Result.failure(
                            ParsingException("Response body is empty")
                        )
                    }

                    try {
                        // The type token decides the runtime class of details; the assignment to
                        // CommonResponse<T> itself is unchecked.
                        val commonResponse: CommonResponse<T> = GsonUtils.fromJson(responseBody, type)
                        Result.success(commonResponse)
                    } catch (e: Exception) {
                        Log.e(logTag, "Error parsing JSON: ${e.message}")
                        // Gson errors are wrapped with the original exception as the cause; all
                        // other errors, such as timeouts and IO failures, reach the outer catch
                        // unchanged.
                        Result.failure(ParsingException("Json parsing error: ${e.message}", e))
                    }
                }
            } catch (e: Exception) {
                Log.e(logTag, "Error sending request: ${e.message}")
                Result.failure(e)
            } finally {
                // Logged on every path, including failures and early returns.
                Log.d(logTag, "Request completed.")
            }
        }
    }

    private suspend fun sendTransactionRequest(
        cardNumber: String,
        expDate: String,
        cvv: String,
        posTransID: String,
        amount: String
    ): Result<CommonResponse<BaseTransactionResultDetails>> {
        // If any one of the three card fields is empty, the card-present command is used and the
        // others are dropped. For example, a card number and date with a blank CVV still go to
        // Perform_Transaction, and only all three filled reach Perform_CNP_Transaction.
        return if (cardNumber.isEmpty() || expDate.isEmpty() || cvv.isEmpty()) {
            // Card-present sale that has the terminal read the card, with manual entry off and a
            // printed receipt requested.
            val performTransactionDetails = PerformTransactionDetails(
                nTimeout = transactionTimeout,
                transPOSID = posTransID,
                transTPEID = terminalId,
                amount = amount.toInt(),
                currency = 376, // ILS
                EMVTransType = EMVTransType.TRANS_REGULAR_SALE,
                nPayments = 1.0,
                creditTerms = CreditTerms.REGULAR,
                transPrint = true,
                manualEntry = false,
                CNPGroup = "",
                forceOnline = false,
                cardReadTimeout = 300,
                isPreAuth = false
            )

            val type =
                object : TypeToken<CommonResponse<BaseTransactionResultDetails>>() {}.type
            sendRequest("Perform_Transaction", performTransactionDetails, type)
        } else {
            sendCNPTransactionRequest(cardNumber, expDate, cvv, posTransID, amount)
        }
    }
}
