/*
 * Wraps the shop's shift, shift-settlement, attendance, tip, transaction-settle and print
 * requests, plus two local auto-batch-settlement queries. Most suspend methods build a request
 * map, run the remote call on Dispatchers.IO and turn the BaseModel envelope into a Result. Code 0
 * is success, selected server codes become specific exception types, and any other code becomes
 * CommonApiException. The list queries return Paging 3 flows whose page size is shared between
 * PagingConfig and the paging source. refreshAttendanceStatus writes into the shared
 * AttendanceStateStore, and the class keeps no other state of its own beyond the lazily built
 * printContentApi.
 */
package com.fensaren.data.change_schedule.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.fensaren.data.change_schedule.data_source.AttendanceStaffListPagingSource
import com.fensaren.data.change_schedule.data_source.SettlementHistoryListPagingSource
import com.fensaren.data.change_schedule.data_source.ServerSettleRecordPagingSource
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockConflictTimeException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockDuplicateException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNoRoleException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleClockPINNotSetException
import com.fensaren.data.change_schedule.exception.ChangeScheduleHadCurrentShiftException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftFeatureIsCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleShiftNotCloseException
import com.fensaren.data.change_schedule.exception.ChangeScheduleTipsNotEntryException
import com.fensaren.data.change_schedule.model.AttendanceResultModel
import com.fensaren.data.change_schedule.model.AttendanceStaffModel
import com.fensaren.data.change_schedule.model.AttendanceStatusModel
import com.fensaren.data.change_schedule.model.AttendanceTimeModel
import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.SettleItem
import com.fensaren.data.change_schedule.model.SettlementListModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.ShiftInfoModel
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.data.change_schedule.model.GalneZaSuccessModel
import com.fensaren.data.change_schedule.model.StartShiftResultModel
import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.data.change_schedule.model.TransactionSettleUpdateModel
import com.fensaren.data.change_schedule.model.ShiftPrintContentModel
import com.fensaren.data.change_schedule.model.GalneZaPrintContentModel
import com.fensaren.project_common.net.NetworkManager
import com.fensaren.data.change_schedule.model.UnEnterTipsModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionListModel
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.UploadBusinessDataRecordModel
import com.fensaren.data.change_schedule.paging_source.HistoryShiftListPagingSource
import com.fensaren.data.order.exception.AssignToEmployeePermissionException
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import com.fensaren.module_common.request.base.BaseListModel
import com.fensaren.module_common.request.base.BaseModel
import com.fensaren.project_common.net.CommonApiException
import app.dao.AutoBatchSettlementDao
import attendance.AttendanceStateStore
import shift.api.ShiftApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Holds the remote ShiftApi used by most calls and the DAO for local auto batch settlement rows.
 */
class ChangeScheduleRepository(
    internal val changeScheduleApi: ShiftApi,
    private val autoBatchSettlementDao: AutoBatchSettlementDao
) {
    /**
     * The shift API, for the request helpers that extend this repository.
     */
    fun getChangeScheduleApi(): ShiftApi = changeScheduleApi

    /**
     * Another accessor for the same changeScheduleApi instance, so internal callers may use either
     * name and still reach one object.
     */
    internal val shiftApi: ShiftApi
        get() = changeScheduleApi


    suspend fun galneZaSoldDishesList(
        shopId: String,
        galneZaId: String = "",
        isQueryForPending: Boolean = true,
        pageNum: Int = 1,
        pageSize: Int = 20
    ): Result<BaseListModel<ProductSkuModel>?> {
        // The map is mutable because the settlement id is added only conditionally below; paging
        // defaults to page 1 with 20 rows.
        val reqMap = mutableMapOf<String, Any>()
        reqMap["shop_id"] = shopId
        reqMap["is_query_for_pending"] = isQueryForPending
        reqMap["page_num"] = pageNum
        reqMap["page_size"] = pageSize
        // An empty id leaves shift_settlement_id out rather than sending ""; with all defaults the
        // request is shop_id, is_query_for_pending=true, page_num=1, page_size=20 and nothing
        // else.
        if (galneZaId.isNotEmpty()) {
            reqMap["shift_settlement_id"] = galneZaId
        }
        // Resolves to the map-taking galneZaSoldDishesList overload rather than this method, and
        // runs it on Dispatchers.IO so the caller's dispatcher is not blocked.
        val baseModel: BaseModel<BaseListModel<ProductSkuModel>> = withContext(Dispatchers.IO) {
            galneZaSoldDishesList(reqMap)
        }
        // A success may still carry null data, which is why the Result type is nullable; every
        // non-zero code becomes a plain CommonApiException.
        if (baseModel.code == 0) {
            return Result.success(baseModel.data)
        }
        return Result.failure(CommonApiException())
    }

    /**
     * Settles the shop's current shift settlement, and only shop_id is sent.
     */
    suspend fun galneZaSettle(shopId: String): Result<GalneZaSuccessModel?> {
        val reqMap = mutableMapOf<String, Any>()
        reqMap["shop_id"] = shopId
        val baseModel: BaseModel<GalneZaSuccessModel> = withContext(Dispatchers.IO) {
            galneZaSettle(reqMap)
        }
        // Three codes get their own exception types so callers can branch on them: 28009 gives
        // ChangeScheduleShiftNotCloseException, 28010 gives ChangeScheduleTipsNotEntryException
        // and 28015 gives ChangeScheduleClockNotCloseException. Any other non-zero code, such as
        // 99999, gives CommonApiException.
        return when (baseModel.code) {
            0 -> Result.success(baseModel.data)
            28009 -> {
                Result.failure(ChangeScheduleShiftNotCloseException())
            }
            28010 -> {
                Result.failure(ChangeScheduleTipsNotEntryException())
            }
            28015 -> {
                Result.failure(ChangeScheduleClockNotCloseException())
            }
            else -> Result.failure(CommonApiException())
        }
    }


    /**
     * isClockIn picks punchIn or punchOut, and params goes to either endpoint unchanged, so one
     * map shape serves both directions.
     */
    suspend fun attendancePunchInOrOut(
        isClockIn: Boolean,
        params: Map<String, Any?>
    ): Result<AttendanceResultModel> {
        val baseModel: BaseModel<AttendanceResultModel> = withContext(Dispatchers.IO) {
            if (isClockIn) changeScheduleApi.punchIn(params) else changeScheduleApi.punchOut(params)
        }
        // Success needs both code 0 and non-null data, so code 0 with null data falls to the else
        // branch as CommonApiException. Codes 2011, 15020, 15022, 15023 and 15024 map to their own
        // exceptions.
        return when {
            baseModel.code == 0 && baseModel.data != null -> {
                Result.success(baseModel.data!!)
            }
            baseModel.code == 2011 -> {
                Result.failure(AssignToEmployeePermissionException())
            }
            baseModel.code == 15020 -> {
                Result.failure(ChangeScheduleClockConflictTimeException())
            }
            baseModel.code == 15022 -> {
                Result.failure(ChangeScheduleClockNoRoleException())
            }
            baseModel.code == 15023 -> {
                Result.failure(ChangeScheduleClockDuplicateException())
            }
            baseModel.code == 15024 -> {
                Result.failure(ChangeScheduleClockPINNotSetException())
            }
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Reads the server's clock and applies the same rule as the punch calls: code 0 without data
     * counts as a failure.
     */
    suspend fun getAttendanceServerTime(): Result<AttendanceTimeModel> {
        val baseModel: BaseModel<AttendanceTimeModel> = withContext(Dispatchers.IO) {
            changeScheduleApi.getServerTime()
        }
        return if (baseModel.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else Result.failure(CommonApiException())
    }

    /**
     * The three ids go as a read-only map built inline, and non-null data is required for success,
     * as in getAttendanceServerTime.
     */
    suspend fun getAttendanceStatus(
        shopId: String,
        supplierId: String,
        userId: String
    ): Result<AttendanceStatusModel> {
        val baseModel: BaseModel<AttendanceStatusModel> = withContext(Dispatchers.IO) {
            changeScheduleApi.getAttendanceStaffStatus(mapOf("shop_id" to shopId, "supplier_id" to supplierId, "user_id" to userId))
        }
        return if (baseModel.code == 0 && baseModel.data != null) {
            Result.success(baseModel.data!!)
        } else Result.failure(CommonApiException())
    }

    /**
     * Fetches the user's attendance status into AttendanceStateStore.currentStatus. A failed call,
     * or no user id, leaves the store as it is.
     */
    suspend fun refreshAttendanceStatus(shopId: String, supplierId: String, userId: String?) {
        // A null user id returns before any request is made, so the store keeps its previous
        // value.
        if (userId == null) return
        // runCatching also absorbs exceptions thrown out of the call itself, such as a network
        // error raised from withContext. A thrown error and a failed Result therefore both end up
        // as null here.
        val status = runCatching { getAttendanceStatus(shopId, supplierId, userId).getOrNull() }.getOrNull()
        if (status != null) {
            // Only a successful fetch overwrites the shared store, and every reader of
            // currentStatus sees this value.
            AttendanceStateStore.currentStatus.value = status
        }
    }

    /**
     * Page size 20 goes both to PagingConfig and to the source, so keep the two equal when
     * changing either. onFirstResult is handed to the source, which decides when to report the
     * total.
     */
    fun queryAttendanceStaffPaging(
        queryParams: MutableMap<String, Any>,
        onFirstResult: (totalCount: Int) -> Unit
    ): Flow<PagingData<AttendanceStaffModel>> {
        // The factory runs again on each invalidation, building a fresh source from the same
        // queryParams map object. Edits made to that map before a refresh therefore reach the new
        // source.
        return Pager(
            config = PagingConfig(20),
            pagingSourceFactory = {
                AttendanceStaffListPagingSource(
                    changeScheduleApi, queryParams, 20, onFirstResult
                )
            }
        ).flow
    }

    /**
     * Passes the shop id directly instead of inside a request map; any non-zero code fails.
     */
    suspend fun getOnGoingShift(shopId: String): Result<OngoingShiftModel> {
        val baseModel: BaseModel<OngoingShiftModel> = withContext(Dispatchers.IO) {
            changeScheduleApi.getHaveOngoingShift(shopId)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data!!)
        } else Result.failure(CommonApiException())
    }

    /**
     * Lists unsettled transactions twenty at a time, with the same twenty passed to
     * SettlementHistoryListPagingSource.
     */
    fun queryUnSettledTransactionPaging(
        queryParams: MutableMap<String, Any>
    ): Flow<PagingData<UnSettledTransactionModel>> {
        return Pager(
            config = PagingConfig(20),
            pagingSourceFactory = {
                SettlementHistoryListPagingSource(changeScheduleApi, queryParams, 20)
            }
        ).flow
    }

    /**
     * The settlement records that the server holds for the shop (third-party settle records),
     * twenty to a page.
     */
    fun queryServerSettleRecordPaging(
        queryParams: MutableMap<String, Any>
    ): Flow<PagingData<TransactionItem>> {
        // Uses the same pager shape as the other list queries: size 20 in both config and source,
        // and a new source on every refresh.
        return Pager(
            config = PagingConfig(20),
            pagingSourceFactory = {
                ServerSettleRecordPagingSource(changeScheduleApi, queryParams, 20)
            }
        ).flow
    }

    /**
     * Sends only the shift id; a successful result may hold null data.
     */
    suspend fun getShiftPrintDetail(shiftId: String): Result<PrintShiftDetailModel?> {
        val baseModel: BaseModel<PrintShiftDetailModel> = withContext(Dispatchers.IO) {
            changeScheduleApi.getShiftPrintDetail(shiftId)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else Result.failure(CommonApiException())
    }

    /** The shift/print_content call of the app's shift API (the content the local printers print). */
    private val printContentApi: app.shift.api.ShiftApi by lazy {
        // lazy builds the Retrofit proxy on the first print-content call, and its default
        // synchronized mode creates it once even if two coroutines race. This interface differs
        // from the constructor's ShiftApi.
        NetworkManager.apiRetrofit.create(app.shift.api.ShiftApi::class.java)
    }

    /**
     * The shift report's content, with the sections in reportTypes, for printing it on the local
     * printers.
     */
    suspend fun getShiftPrintContent(
        shopId: String,
        shiftId: String,
        reportTypes: List<Any?>
    ): Result<ShiftPrintContentModel?> {
        val reqMap = mutableMapOf<String, Any>()
        reqMap["shop_id"] = shopId
        reqMap["shift_id"] = shiftId
        // Null entries are dropped and the rest are sent as strings, so listOf(1, null, "A") goes
        // out as ["1", "A"]. An all-null list still sends the key with an empty list.
        reqMap["report_types"] = reportTypes.mapNotNull { it?.toString() }
        val baseModel: BaseModel<ShiftPrintContentModel> = withContext(Dispatchers.IO) {
            // Goes through printContentApi rather than changeScheduleApi, and only code 0 counts
            // as success.
            printContentApi.getShiftPrintContent(reqMap)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else Result.failure(CommonApiException())
    }

    /**
     * The shift settlement's content for printing it on the local printers; like the settlement's
     * detail, no id leaves the key out and the pending flag selects the settlement.
     */
    suspend fun getGalneZaPrintContent(
        shopId: String,
        galneZaId: String = "",
        isQueryForPending: Boolean = true
    ): Result<GalneZaPrintContentModel?> {
        val reqMap = mutableMapOf<String, Any>()
        reqMap["shop_id"] = shopId
        reqMap["is_query_for_pending"] = isQueryForPending
        // An empty id omits shift_settlement_id here, exactly as in the detail and sold-dishes
        // queries.
        if (galneZaId.isNotEmpty()) {
            reqMap["shift_settlement_id"] = galneZaId
        }
        val baseModel: BaseModel<GalneZaPrintContentModel> = withContext(Dispatchers.IO) {
            // Uses the same lazily created printContentApi as getShiftPrintContent.
            printContentApi.getGalneZaPrintContent(reqMap)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else Result.failure(CommonApiException())
    }

    /**
     * Fetches one shift settlement's detail. getGalneZaDetail("s1") sends only
     * is_query_for_pending=true and shop_id=s1, while a non-empty id adds shift_settlement_id.
     */
    suspend fun getGalneZaDetail(
        shopId: String,
        galneZaId: String = "",
        isQueryForPending: Boolean = true
    ): Result<GalneZaModel?> {
        val reqMap = mutableMapOf<String, Any>()
        reqMap["is_query_for_pending"] = isQueryForPending
        reqMap["shop_id"] = shopId
        if (galneZaId.isNotEmpty()) {
            reqMap["shift_settlement_id"] = galneZaId
        }
        val baseModel: BaseModel<GalneZaModel> = withContext(Dispatchers.IO) {
            changeScheduleApi.getGalneZaDetail(reqMap)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else Result.failure(CommonApiException())
    }

    /**
     * Requests the hourly GTO sales export for the given machine and language; the reply's data is
     * ignored.
     */
    suspend fun hourlyGtoSalesExport(
        shopId: String, language: String, machineId: String
    ): Result<Boolean> {

        val reqMap = mutableMapOf<String, Any>()
        reqMap["language"] = language
        reqMap["machine_id"] = machineId
        reqMap["shop_id"] = shopId

        // BaseModel<Any> is used because only the code is read, and code 0 maps to true.
        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            changeScheduleApi.exportHourlyGtoSales(reqMap)
        }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else Result.failure(CommonApiException())
    }

    /**
     * Lists the shop's business-data upload records; a success may carry null data.
     */
    suspend fun queryBusinessDataUploadRecordList(
        shopId: String
    ): Result<BaseListModel<UploadBusinessDataRecordModel>?> {
        val reqMap = mutableMapOf<String, Any>()
        reqMap["shop_id"] = shopId
        val baseModel: BaseModel<BaseListModel<UploadBusinessDataRecordModel>> =
            withContext(Dispatchers.IO) {
                // Resolves to the map-taking overload of the same name, run on Dispatchers.IO.
                queryBusinessDataUploadRecordList(reqMap)
            }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else Result.failure(CommonApiException())
    }

    suspend fun queryCurrentShift(
        shopId: String,
        is_query_all_user_shift: Boolean = false
    ): Result<ShiftInfoModel> {
        val reqMap = mutableMapOf<String, Any>()
        reqMap["shop_id"] = shopId
        // is_query_all_user_shift is always sent, defaulting to false, so the server always
        // receives an explicit value.
        reqMap["is_query_all_user_shift"] = is_query_all_user_shift
        val baseModel: BaseModel<ShiftInfoModel> = withContext(Dispatchers.IO) {
            queryCurrentShift(reqMap)
        }
        // Codes 28002 and 28004 map to the same exceptions as in startChangeSchedule; other
        // non-zero codes give CommonApiException.
        return when (baseModel.code) {
            0 -> Result.success(baseModel.data!!)
            28002 -> {
                Result.failure(ChangeScheduleHadCurrentShiftException())
            }
            28004 -> {
                Result.failure(ChangeScheduleShiftFeatureIsCloseException())
            }
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * queryParams must already hold page_size as an Int, because the cast below throws before any
     * pager exists if it is missing or of another type.
     */
    fun queryShiftInfoPaging(
        queryParams: MutableMap<String, Any>,
        onRefresh: (BaseListModel<ShiftInfoItemModel>) -> Unit
    ): Flow<PagingData<ShiftInfoItemModel>> {
        // With page_size = 50, both PagingConfig and HistoryShiftListPagingSource use 50, and
        // onRefresh is passed through to the source.
        val pSize = (queryParams["page_size"] as Int)
        return Pager(
            config = PagingConfig(pSize),
            pagingSourceFactory = {
                HistoryShiftListPagingSource(
                    changeScheduleApi,
                    queryParams,
                    pSize,
                    onRefresh
                )
            }
        ).flow
    }

    /**
     * Rewrites each tip's payment method in place before sending, so the caller's maps are changed
     * as well.
     */
    suspend fun updateEnterTips(
        shopId: String,
        tips: List<MutableMap<String, Any>>
    ): Result<Boolean> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["tips"] = tips
        // The tips list is already in the request map, but the loop edits the same map objects
        // that list holds. Its changes therefore still reach the request body.
        requestMap["shop_id"] = shopId
        // Anything other than cash or non-cash is sent as a third-party payment,
        // keeping the original method as the sub payment method
        for (mm in tips) {
            // A missing or non-string payment_method reads as "", which takes the third-party
            // branch with an empty sub method.
            val paymentMethod = (mm["payment_method"] as? String).orEmpty()
            if (paymentMethod == "cash" || paymentMethod == "non_cash") {
                mm["payment_method"] = paymentMethod
            } else {
                // {payment_method=gift_card} becomes payment_method=third_party_payment with
                // sub_payment_method=gift_card, while "cash" and "non_cash" stay as they are.
                mm["payment_method"] = "third_party_payment"
                mm["sub_payment_method"] = paymentMethod
            }
        }
        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            changeScheduleApi.updateEnterTips(requestMap)
        }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else Result.failure(CommonApiException())
    }

    /**
     * Queries tips not yet entered in the shop's start_time to end_time window, with both bounds
     * sent as given.
     */
    suspend fun queryUnEnterTipsList(
        shopId: String,
        startTime: Long,
        endTime: Long
    ): Result<UnEnterTipsModel?> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["shop_id"] = shopId
        requestMap["start_time"] = startTime
        requestMap["end_time"] = endTime

        val baseModel: BaseModel<UnEnterTipsModel> = withContext(Dispatchers.IO) {
            // Resolves to the map-taking overload of the same name.
            queryUnEnterTipsList(requestMap)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else Result.failure(CommonApiException())
    }

    /**
     * Uses the same window query as the tips list, plus device_id to restrict it to one device.
     */
    suspend fun queryUnSettledTransactionList(
        shopId: String,
        startTime: Long,
        endTime: Long,
        deviceId: String
    ): Result<UnSettledTransactionListModel?> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["shop_id"] = shopId
        requestMap["start_time"] = startTime
        requestMap["end_time"] = endTime
        requestMap["device_id"] = deviceId

        val baseModel: BaseModel<UnSettledTransactionListModel> = withContext(Dispatchers.IO) {
            queryUnSettledTransactionList(requestMap)
        }
        return if (baseModel.code == 0) {
            Result.success(baseModel.data)
        } else Result.failure(CommonApiException())
    }

    /**
     * Settles a single device's transactions, sending isCompelSettled as is_compel_settled; only
     * the code is read.
     */
    suspend fun updateTransactionSettle(
        shopId: String,
        deviceId: String,
        isCompelSettled: Boolean
    ): Result<Boolean> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["shop_id"] = shopId
        requestMap["device_id"] = deviceId
        requestMap["is_compel_settled"] = isCompelSettled

        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            changeScheduleApi.updateTransactionSettle(requestMap)
        }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else Result.failure(CommonApiException())
    }

    /**
     * Records the outcome of a terminal's batch close (one entry per device) on the same
     * transaction_settle/update call.
     */
    suspend fun updateTransactionSettle(
        shopId: String,
        requests: List<TransactionSettleUpdateModel>
    ): Result<Boolean> {
        // Uses the same endpoint as the single-device overload, but the body carries the requests
        // list instead of device_id and the flag.
        val requestMap = mutableMapOf<String, Any>()
        requestMap["shop_id"] = shopId
        requestMap["requests"] = requests
        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            changeScheduleApi.updateTransactionSettle(requestMap)
        }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else Result.failure(CommonApiException())
    }

    /**
     * Settles several devices in one request; the array is placed in the map as it is.
     */
    suspend fun updateDeJaVooTransactionSettle(
        shopId: String,
        deviceIdList: Array<String>,
        isCompelSettled: Boolean
    ): Result<List<SettleItem>?> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["shop_id"] = shopId
        requestMap["device_id_list"] = deviceIdList
        requestMap["is_compel_settled"] = isCompelSettled

        val baseModel: BaseModel<SettlementListModel> = withContext(Dispatchers.IO) {
            updateDeJaVooTransactionSettle(requestMap)
        }
        // Success returns the items of SettlementListModel, or null when data is null. Failure
        // keeps the server's msg in CommonApiException, unlike most other methods here.
        return if (baseModel.code == 0) {
            Result.success(baseModel.data?.items)
        } else {
            Result.failure(CommonApiException(baseModel.msg))
        }
    }

    /**
     * Sends only the shop id and ignores the payload, so code 0 gives true and anything else gives
     * CommonApiException.
     */
    suspend fun updateWyndMeTransactionSettle(
        shopId: String
    ): Result<Boolean> {
        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            changeScheduleApi.getFinixCloudInPerson(shopId)
        }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else Result.failure(CommonApiException())

    }

    /**
     * Sends the shift id and report types to the evlaTraShiftDetail overload; only the response
     * code is read.
     */
    suspend fun evlaTraShiftDetail(
        shopId: String,
        shiftId: String,
        reportType: List<String>
    ): Result<Boolean> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["shop_id"] = shopId
        requestMap["shift_id"] = shiftId
        requestMap["report_types"] = reportType
        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            evlaTraShiftDetail(requestMap)
        }

        // 15006 maps to EvlaTraOffline and 27005 to EvlaTraNotBind, so callers can tell those two
        // apart from other failures.
        return when (baseModel.code) {
            0 -> {
                // 成功
                Result.success(true)
            }
            15006 -> {
                Result.failure(EvlaTraOffline())
            }
            27005 -> {
                Result.failure(EvlaTraNotBind())
            }
            else -> Result.failure(CommonApiException())
        }
    }

    suspend fun evlaTraGalneZa(
        shopId: String,
        galneZaId: String = "",
        isQueryForPending: Boolean = true
    ): Result<Boolean> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["shop_id"] = shopId
        // The pending flag goes out under is_print_for_pending here, not is_query_for_pending as
        // in the detail queries; the settlement id is again added only when non-empty.
        requestMap["is_print_for_pending"] = isQueryForPending
        if (galneZaId.isNotEmpty()) {
            requestMap["shift_settlement_id"] = galneZaId
        }

        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            evlaTraGalneZa(requestMap)
        }

        // Error mapping is the same as evlaTraShiftDetail.
        return when (baseModel.code) {
            0 -> {
                // 成功
                Result.success(true)
            }
            15006 -> {
                Result.failure(EvlaTraOffline())
            }
            27005 -> {
                Result.failure(EvlaTraNotBind())
            }
            else -> Result.failure(CommonApiException())
        }
    }

    /**
     * Forwards params unchanged and reports only whether the code was 0.
     */
    suspend fun businessDataUpload(params: Map<String, Any>): Result<Boolean> {
        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            changeScheduleApi.uploadBusinessData(params)
        }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else Result.failure(CommonApiException())
    }

    /**
     * Forwards params unchanged to the record update call, giving true on code 0.
     */
    suspend fun updateBusinessDataUploadRecord(params: Map<String, Any>): Result<Boolean> {
        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            changeScheduleApi.updateUploadBusinessDataRecord(params)
        }
        return if (baseModel.code == 0) {
            Result.success(true)
        } else Result.failure(CommonApiException())
    }

    suspend fun startChangeSchedule(
        shopId: String,
        startCash: Long,
        isPunchIn: Boolean,
        punchIn: Map<String, Any>
    ): Result<StartShiftResultModel?> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["start_cash"] = startCash
        requestMap["shop_id"] = shopId
        // When isPunchIn is false, neither is_punch_in nor punch_in is sent and the punchIn
        // argument is ignored. When it is true, both keys go together.
        if (isPunchIn) {
            requestMap["is_punch_in"] = true
            requestMap["punch_in"] = punchIn
        }
        val baseModel: BaseModel<StartShiftResultModel> = withContext(Dispatchers.IO) {
            startChangeSchedule(requestMap)
        }
        // Uses the same 28002 and 28004 mapping as queryCurrentShift, and a success may carry null
        // data.
        return when (baseModel.code) {
            0 -> Result.success(baseModel.data)
            28002 -> {
                Result.failure(ChangeScheduleHadCurrentShiftException())
            }
            28004 -> {
                Result.failure(ChangeScheduleShiftFeatureIsCloseException())
            }
            else -> Result.failure(CommonApiException())
        }
    }

    suspend fun shiftEnd(
        actualMoney: Long, expectedMoney: Long, shiftId: String, shopId: String
    ): Result<Any?> {
        val requestMap = mutableMapOf<String, Any>()
        requestMap["shop_id"] = shopId
        requestMap["shift_id"] = shiftId
        // actualMoney goes out as actual_end_cash and expectedMoney as expected_cash. Both are
        // Long, so swapped arguments would compile without complaint.
        requestMap["actual_end_cash"] = actualMoney
        requestMap["expected_cash"] = expectedMoney

        val baseModel: BaseModel<Any> = withContext(Dispatchers.IO) {
            shiftEnd(requestMap)
        }
        return when (baseModel.code) {
            0 -> {
                // 成功
                Result.success(baseModel.data)
            }
            // Code 28003 yields ChangeScheduleHadCurrentShiftException, the same type other
            // methods use for 28002, so callers cannot tell the two codes apart by exception type.
            28003 -> {
                Result.failure(ChangeScheduleHadCurrentShiftException())
            }
            else -> Result.failure(CommonApiException())
        }
    }

    suspend fun queryAutoBatchSettlements(companyId: String): List<AutoBatchSettlementEntity> {
        // Reads local rows for the company through the DAO's suspend call, with no withContext
        // switch in this method.
        return autoBatchSettlementDao.getAllByCompany(companyId)
    }

    suspend fun insertAutoBatchSettlement(entity: AutoBatchSettlementEntity) {
        // Hands the entity to the DAO, whose own insert rules decide what happens with a duplicate
        // key.
        autoBatchSettlementDao.insert(entity)
    }

}
