/*
 * Exposes the CRM backend as suspend functions for customers, delivery addresses, tags, orders,
 * top-ups, coupons, gift cards and invoices. Each method packs its arguments into a model or a
 * snake_case key map and hands it to a package-level call function inside
 * withContext(Dispatchers.IO). It then turns the returned code into a Result that carries data
 * only when the code is 0. The repository keeps no state besides crmApi, and some helpers take
 * crmApi while others take the repository itself. pagedCustomers is the only method that returns a
 * stream instead of a single Result, using a Pager over CustomerListPagingSource.
 */
package com.fensaren.data.crm.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.crm.api.CrmApi
import com.fensaren.data.crm.exception.CrmInvoiceCannotIssuedException
import com.fensaren.data.crm.exception.CrmInvoicingCannotCanceledException
import com.fensaren.data.crm.exception.CrmRepeatedInvoicingException
import com.fensaren.data.crm.exception.RepeatEmailErrorException
import com.fensaren.data.crm.exception.RepeatMemberCardErrorException
import com.fensaren.data.crm.exception.RepeatPhoneErrorException
import com.fensaren.data.crm.exception.RepeatTagErrorException
import com.fensaren.data.crm.model.AddCustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.data.crm.model.InvoiceIssueModel
import com.fensaren.data.crm.model.IsraelInvoiceCreateModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.crm.model.TopUpSettingModel
import com.fensaren.data.crm.model.UpdateCustomerDeliveryAddress
import com.fensaren.data.crm.model.UpdateTaxpayerInfoModel
import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.data.crm.model.GiftCardDetailModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Wraps CrmApi so every call runs on Dispatchers.IO and returns a Result. Code 0 means success, a
 * few known codes map to typed exceptions, and any other code becomes CommonApiException. The calls
 * go through the error-handling wrappers beside this class, so network or parsing errors come back
 * as an error BaseModel and become a failed Result.
 */
class CRMRepository
constructor(
    internal val crmApi: CrmApi
) {

    // Any nonzero code, including a duplicate or invalid address, becomes a plain
    // CommonApiException, because this method maps no specific codes.
    suspend fun addDeliveryAddress(model: AddCustomerDeliveryAddress): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            addDeliveryAddressWithErrorHandling(model)
        }

        return if (result.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // The order, type and user ids go to the server as one map, and isCancel is passed separately
    // to associateOrderCall. A success carries only true, so callers get no server data back.
    suspend fun associateOrder(
        orderId: String,
        type: String,
        userId: String,
        isCancel: Boolean
    ): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            associateOrderCall(
                crmApi, isCancel, mapOf(
                    "order_id" to orderId,
                    "type" to type,
                    "user_id" to userId
                )
            )
        }
        return if (result.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // Code 0 is expected to come with the created customer in data, and the non-null assertion
    // relies on that. The codes 41001, 41002 and 41006 each map to a typed duplicate error (phone,
    // email, member card), so callers can tell which field clashed.
    suspend fun createCustomer(customerModel: CustomerModel): Result<CustomerModel> {
        val result = withContext(Dispatchers.IO) {
            createCustomerCall(crmApi, customerModel)
        }
        return if (result.code == 0) {
            Result.success(result.data!!)
        } else {
            when (result.code) {
                41001 -> Result.failure(RepeatPhoneErrorException())
                41002 -> Result.failure(RepeatEmailErrorException())
                41006 -> Result.failure(RepeatMemberCardErrorException())
                else -> Result.failure(CommonApiException())
            }
        }
    }

    // All seven arguments go to the server as strings under snake_case keys. Code 41003 maps to
    // RepeatTagErrorException, and every other nonzero code maps to CommonApiException.
    suspend fun createTag(
        color: String,
        companyId: String,
        country: String,
        name: String,
        operateUserId: String,
        operateUserName: String,
        shopId: String
    ): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            createTagCall(
                crmApi,
                mapOf(
                    "color" to color,
                    "company_id" to companyId,
                    "country" to country,
                    "name" to name,
                    "operate_user_id" to operateUserId,
                    "operate_user_name" to operateUserName,
                    "shop_id" to shopId
                )
            )
        }
        return if (result.code == 0) {
            Result.success(true)
        } else {
            when (result.code) {
                41003 -> Result.failure(RepeatTagErrorException())
                else -> Result.failure(CommonApiException())
            }
        }
    }

    // amount is a Long in the map next to string values, so the map is typed to Any. Code 28008
    // becomes ShiftIsNotOpenException, the one typed failure here.
    suspend fun createTopUpOrder(
        amount: Long,
        companyId: String,
        country: String,
        currency: String,
        customerId: String,
        paymentChannel: String,
        ruleId: String,
        shopId: String
    ): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            createTopUpOrderCall(
                crmApi,
                mapOf(
                    "amount" to amount,
                    "company_id" to companyId,
                    "country" to country,
                    "currency" to currency,
                    "customer_id" to customerId,
                    "payment_channel" to paymentChannel,
                    "rule_id" to ruleId,
                    "shop_id" to shopId
                )
            )
        }
        return if (result.code == 0) {
            Result.success(true)
        } else {
            when (result.code) {
                28008 -> Result.failure(ShiftIsNotOpenException())
                else -> Result.failure(CommonApiException())
            }
        }

    }

    // An empty userId fails at once without a network call.
    suspend fun customerDetail(userId: String): Result<CustomerModel> {
        if (userId.isEmpty()) return Result.failure(CommonApiException())
        val result = withContext(Dispatchers.IO) {
            // this@CRMRepository is needed because `this` inside the withContext block is the
            // CoroutineScope. The helper gets the repository rather than crmApi.
            customerDetail(this@CRMRepository, userId)
        }
        return if (result.code == 0) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // The lookup is by member card within a shop. It has the same empty-input short-circuit and
    // non-null data assumption as customerDetail.
    suspend fun customerDetailFromMemberCard(memberCard: String, shopId: String): Result<CustomerModel> {
        if (memberCard.isEmpty()) return Result.failure(CommonApiException())
        val result = withContext(Dispatchers.IO) {
            customerDetailFromMemberCard(this@CRMRepository, memberCard, shopId)
        }
        return if (result.code == 0) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // The phone lookup follows the same pattern as customerDetailFromMemberCard. An empty phone
    // fails before any IO switch.
    suspend fun customerDetailFromPhone(phone: String, shopId: String): Result<CustomerModel> {
        if (phone.isEmpty()) return Result.failure(CommonApiException())
        val result = withContext(Dispatchers.IO) {
            customerDetailFromPhone(this@CRMRepository, phone, shopId)
        }
        return if (result.code == 0) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    suspend fun deleteDeliveryAddress(addressIds: List<String>, userId: String): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            // The package-qualified name calls the top-level deleteDeliveryAddress, which takes
            // the repository and a map, instead of this member of the same name. All ids in
            // addressIds are sent together in one request.
            com.fensaren.data.crm.repository.deleteDeliveryAddress(
                this@CRMRepository,
                mapOf(
                    "address_ids" to addressIds,
                    "user_id" to userId
                )
            )
        }
        return if (result.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // On code 0 the success value may be null when the response has no data. An empty list is also
    // returned as success, unlike getCustomer.
    suspend fun getCrmUserOrder(
        userId: String, shopId: String
    ): Result<List<CustomerOrderModel>?> {
        val result =
            withContext(Dispatchers.IO) {
                getCrmUserOrderWithErrorHandling(
                    shopId = shopId, userId = userId
                )
            }
        return when (result.code) {
            0 -> {
                Result.success(result.data?.items)
            }
            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    // userId is sent as both key_word and key_word_v2 for the first page of 10 matches, and only
    // the first item is returned. For example, if three customers match, the caller gets items[0].
    // If none match, a code of 0 still becomes a failure.
    suspend fun getCustomer(shopId: String, userId: String): Result<CustomerModel> {
        val queryParams = mutableMapOf<String, Any>()
        queryParams["shop_id"] = shopId
        queryParams["key_word"] = userId
        queryParams["key_word_v2"] = userId
        queryParams["page_num"] = 1
        queryParams["page_size"] = 10
        val result = withContext(Dispatchers.IO) {
            getCustomerWithErrorHandling(queryParams)
        }
        return when (result.code) {
            0 -> {
                val list = result.data?.items ?: listOf()
                return if (list.isNotEmpty()) {
                    Result.success(list.first())
                } else {
                    Result.failure(CommonApiException())
                }
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    // No IO switch is done here, because paging runs when the flow is collected. The factory
    // builds a new CustomerListPagingSource each time the Pager needs one, and each source reuses
    // the same queryParams. The size 20 appears both in PagingConfig and in the source, so a
    // change to one should match the other.
    fun pagedCustomers(queryParams: Map<String, Any>): Flow<PagingData<CustomerModel>> {
        return Pager(
            config = PagingConfig(pageSize = 20),
            pagingSourceFactory = { CustomerListPagingSource(crmApi, queryParams, 20) }
        ).flow
    }

    // With the defaults, the first 60 tags of the shop are fetched in a single page. Tags beyond
    // pageSize need another call with a higher pageNum.
    suspend fun getTagList(
        pageSize: Int = 60,
        pageNum: Int = 1,
        shopId: String
    ): Result<List<CustomerTagModel>?> {
        val result = withContext(Dispatchers.IO) {
            getTagListWithErrorHandling(
                mapOf(
                    "page_num" to pageNum,
                    "page_size" to pageSize,
                    "shop_id" to shopId
                )
            )
        }
        return when (result.code) {
            0 -> {
                Result.success(result.data?.items)
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    // Returns the rule items of the company's top-up settings. The success value can be null when
    // the response has no data.
    suspend fun getTopUpRuleModelList(companyId: String): Result<List<TopUpRuleModel>?> {
        val result = withContext(Dispatchers.IO) {
            getTopUpRuleModelListWithErrorHandling(mapOf("company_id" to companyId))
        }
        return if (result.code == 0) {
            Result.success(result.data?.items)
        } else {
            Result.failure(CommonApiException())
        }
    }

    /**
     * A gift card of the company by its number: whether it exists, may be sold, its type and
     * state. A failed call or a code other than 0 is a failure.
     */
    suspend fun queryGiftCard(companyId: String, cardNumber: String): Result<GiftCardDetailModel?> {
        // runCatching turns an exception thrown by the api call into a response through
        // ApiException.from(it).toResponse(). That error response then goes through the same code
        // check as a server reply.
        val result = withContext(Dispatchers.IO) {
            runCatching { crmApi.queryGiftCard(companyId, cardNumber) }
                .getOrElse { ApiException.from(it).toResponse() }
        }
        return if (result.code == 0) Result.success(result.data) else Result.failure(CommonApiException())
    }

    /** A new digital gift card number for the shop (its card_number). */
    suspend fun getDigitalCardNumber(shopId: String): Result<GiftCardDetailModel?> {
        val result = withContext(Dispatchers.IO) {
            runCatching { crmApi.getDigitalCardNumber(shopId) }
                .getOrElse { ApiException.from(it).toResponse() }
        }
        return if (result.code == 0) Result.success(result.data) else Result.failure(CommonApiException())
    }

    // The settings object is required on success, so code 0 without data throws at the non-null
    // assertion instead of returning a failure.
    suspend fun getTopUpSetting(companyId: String): Result<TopUpSettingModel> {
        val result = withContext(Dispatchers.IO) { getTopUpSettingWithErrorHandling(companyId) }
        return if (result.code == 0) {
            Result.success(result.data!!)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // This writes into the caller's map, overwriting any paging keys it held. page_size 10000 aims
    // to get every coupon in one request.
    suspend fun getUserCouponList(queryParams: MutableMap<String, Any>): Result<List<UserCouponListModel>> {
        queryParams["page_num"] = 1
        queryParams["page_size"] = 10000
        val result = withContext(Dispatchers.IO) {
            getUserCouponListWithErrorHandling(queryParams)
        }
        return when (result.code) {
            0 -> {
                // An empty coupon list is reported as failure, not as an empty success. Callers
                // cannot tell "no coupons" from a server error.
                val list = result.data?.items ?: emptyList()
                return if (list.isNotEmpty()) {
                    Result.success(list)
                } else {
                    Result.failure(CommonApiException())
                }
            }

            else -> {
                Result.failure(CommonApiException())
            }
        }
    }

    // Codes 41007, 41008 and 41009 map to repeated invoicing, invoice cannot be cancelled and
    // invoice cannot be issued. israelInvoiceCreate uses the same mapping.
    suspend fun invoiceIssue(model: InvoiceIssueModel): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            invoiceIssueWithErrorHandling(model)
        }

        return if (result.code == 0) {
            Result.success(true)
        } else {
            when (result.code) {
                41007 -> Result.failure(CrmRepeatedInvoicingException())
                41008 -> Result.failure(CrmInvoicingCannotCanceledException())
                41009 -> Result.failure(CrmInvoiceCannotIssuedException())
                else -> Result.failure(CommonApiException())
            }
        }
    }

    // shopId is passed separately from the model. The error-code mapping is identical to
    // invoiceIssue, so changes should be made in both places.
    suspend fun israelInvoiceCreate(shopId: String, model: IsraelInvoiceCreateModel): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            israelInvoiceCreateCall(crmApi, shopId, model)
        }

        return if (result.code == 0) {
            Result.success(true)
        } else {
            when (result.code) {
                41007 -> Result.failure(CrmRepeatedInvoicingException())
                41008 -> Result.failure(CrmInvoicingCannotCanceledException())
                41009 -> Result.failure(CrmInvoiceCannotIssuedException())
                else -> Result.failure(CommonApiException())
            }
        }
    }

    // Success requires both code 0 and non-null data. The data is then dropped and the Result
    // carries null, so it only signals that the scan was accepted.
    suspend fun scanUserQRCode(crmUserId: String): Result<Any?> {

        val result = withContext(Dispatchers.IO) {
            scanUserQrCodeCall(crmApi, crmUserId)
        }

        return if (result.code == 0 && result.data != null) {
            Result.success(null)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // Only the code is checked here. Any data in the response is ignored, and every nonzero code
    // becomes CommonApiException.
    suspend fun taxpayerUpdate(model: UpdateTaxpayerInfoModel): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            taxpayerUpdateCall(crmApi, model)
        }

        return if (result.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

    // Unlike addDeliveryAddress, this calls the api through updateDeliveryAddressCall with crmApi.
    // The result handling is the same: true on code 0, otherwise CommonApiException.
    suspend fun updateDeliveryAddress(model: UpdateCustomerDeliveryAddress): Result<Boolean> {
        val result = withContext(Dispatchers.IO) {
            updateDeliveryAddressCall(crmApi, model)
        }

        return if (result.code == 0) {
            Result.success(true)
        } else {
            Result.failure(CommonApiException())
        }
    }

}
