/*
 * Drives a restaurant table screen: it loads the shop's table groups, builds paged table lists for
 * the main view and for search, keeps per-status and per-group counters, and runs table actions
 * such as moving an order, closing a table, quick checkout, printing and temporary codes. initPage
 * starts the flow: it reads layout settings, then getTableGroupList fills the groups, picks a
 * default group and builds the paging flow through getTableList. Filter changes rebuild the shared
 * query map in place through refreshQueryParams and then reload through refreshTableList.
 * Single-table changes go through refreshTable, which patches the loaded paging items without
 * reloading the whole list.
 */
package com.fensaren.module_table.view_model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import com.blankj.utilcode.util.Utils
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.model.OnGoingShiftStaffItemModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.table.exception.GeneratedCodeLimitException
import com.fensaren.data.table.model.EmptyPlaceOrderParamsModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.data.table.model.NonTableListItemModel
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.repository.TableRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_table.R
import preference.PreferenceStore
import app.order.navigation.OrderNavigator
import app.eventflow.ToastState
import app.refresh.OrderListRefresher
import app.refresh.RefreshEventFlowHolder
import app.ext.emitAndAwait
import app.settings.ShopSettingsState
import checkout.navigation.CheckoutRouter
import util.BooleanUtils
import app.print2.DataCacheUtil
import table.query.buildTableQuery
import user.UserRepository
import app.common.util.ToastUtil
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.UserPermissionUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class TableViewModel(
    internal val shopRepository: ShopRepository,
    internal val tableRepository: TableRepository,
    internal val printerRepository: PrinterRepository,
    private val userRepository: UserRepository,
    internal val orderRepository: OrderRepository
) :
    ViewModel() {
    /**
     * Stays Loading until getTableGroupList succeeds (Completed) or fails (Error); nothing in this
     * class sets it back to Loading.
     */
    val loadState = mutableStateOf<LoadState>(LoadState.Loading)
    val searchInput = mutableStateOf("")
    /**
     * Holds a display label from statusOptions, not a server status; statusFilterMap turns it into
     * the query value.
     */
    val selectedStatusFilter = mutableStateOf("ALL")
    /**
     * Index into tableFilterGroupList; selectGroup can set it to -1 when the id is not in the
     * list.
     */
    val selectedGroupIndex = mutableStateOf(0)
    val tableFilterGroupList = mutableStateListOf<TableFilterGroupListItemModel>()

    private var refreshingFlag = mutableStateOf(false)

    var selectedOrderId: String = ""

    /**
     * Replaced by a new flow on every getTableList call, so a collector has to switch to the new
     * instance.
     */
    var tableListPagingFlow: Flow<PagingData<TableListItemModel>>? = null

    /**
     * Not assigned in this class; refreshTable, printOrder, checkoutTable and refreshTableList
     * read it and skip their paging step while it is null.
     */
    var tableListPagingItems: LazyPagingItems<TableListItemModel>? = null

    /**
     * Layout decorations other than tables; refilled only while tableLayoutEnabled is set.
     */
    val nonTableList: MutableList<NonTableListItemModel> = ArrayList()

    var loadingFlag = mutableStateOf(false)

    /**
     * First assigned by getTableList or refreshQueryParams; it is the same map object that
     * getTableList hands to getTableListPaging.
     */
    lateinit var tableListQueryParams: MutableMap<String, Any>

    val eventFlow = MutableStateFlow<EventModel?>(null)

    val statusOptions = listOf(
        "ALL", "Available", "To confirm", "Unpaid"
    )

    var tableDetailFlag by mutableStateOf(false)

    var tableCodeFlag by mutableStateOf(false)

    var searchTableId by mutableStateOf("")

    var tableOrderIdFilter by mutableStateOf("")

    var currentTableCode: String = ""

    var selectedTableFilter by mutableStateOf("Available")

    val firstLoadFlag = mutableStateOf(false)

    var moveTableTargetName: String = ""

    /**
     * Status of the table the page was opened for; queryTableStatusCount subtracts one from that
     * status's count.
     */
    var currentTableStatus: String = ""

    var entryTableIdFlag by mutableStateOf(false)

    var checkoutLimited by mutableStateOf(false)

    /* Toggled after a table item is updated in place. */
    var refreshTrigger by mutableStateOf(false)

    var searchOrderId by mutableStateOf("")

    var currentTableGroupId by mutableStateOf("")

    /**
     * Maps each label in statusOptions to the server status value; "ALL" maps to null, which
     * leaves the status out of the query.
     */
    val statusFilterMap: Map<String, String?> = mapOf(
        "ALL" to null,
        "Available" to "empty",
        "To confirm" to "to_confirm",
        "Unpaid" to "to_pay",
    )

    /**
     * Server status value to table count, plus an "ALL" key holding the sum.
     */
    val tableStatusCountMap = mutableStateMapOf<String, Int>()

    /**
     * Group id to the group's to_pay_count, plus an "ALL" key holding the sum over all groups.
     */
    val groupCounts = mutableStateMapOf<String, Int>()

    var requiresGuestCount = mutableStateOf(false)

    val orderBySeat = mutableStateOf(false)

    val placeOrderDialogFlag = mutableStateOf(false)

    /**
     * Built by setPlaceOrderParams and cleared by confirmSelroRexNumber or clearPlaceOrderParams.
     */
    var placeOrderParams: EmptyPlaceOrderParamsModel? = null
        private set

    private var orderType: String? = null

    val loadingDialogFlag = mutableStateOf(false)

    var pendingSearch = mutableStateOf("")

    val staffDialogFlag = mutableStateOf(false)

    internal var selectedTable: TableListItemModel? = null

    var onGoingShiftStaffList: MutableList<OnGoingShiftStaffItemModel> = ArrayList()

    var entryTableId: String? = null
        private set

    val waiterCallFlag = mutableStateOf(false)

    val callerIdEnabled = mutableStateOf(false)

    var initialTableId: String? = null
        private set

    val gotoSearchFlag = mutableStateOf(false)

    /**
     * Null until getTableGroupList picks a default; "ALL" means no group filter.
     */
    val selectedGroupId = mutableStateOf<String?>(null)

    var searchPagingFlow: Flow<PagingData<TableListItemModel>>? = null

    var searchPagingItems: LazyPagingItems<TableListItemModel>? = null

    /**
     * First assigned by getSearchTableList or changeSearchInput; it always carries "is_search" =
     * true.
     */
    lateinit var searchTableListQueryParams: MutableMap<String, Any>

    var isTableLayoutShown by mutableStateOf(false)

    var tableLayoutEnabled by mutableStateOf(false)

    var moveTableOrderId by mutableStateOf("")

    var qrCodeEnabled by mutableStateOf(false)

    val checkoutSuccessFlag = mutableStateOf(false)

    /** Set when a print of this page finds its printer not connected; shows PrinterNotConnectDialog. */
    val fetchFlagState = mutableStateOf(false)

    private var tableStateInitialized = false

    /** The table whose operation menu (TableDropDownMenu) is open, set by a long press on it; null when none is. */
    val selectedTableId = mutableStateOf<String?>(null)

    var isMoveTableMode: Boolean = false
        /**
         * The private setter leaves initMoveTable as the only place in this class that changes it.
         */
        private set

    fun generateAndPrintTemporaryCode(tableId: String) {
        viewModelScope.launch {
            ToastUtil.showLoading()
            val shopId = ShopUtil.getShopId(shopRepository)
            // On success, the new code is printed and only this table is reloaded, so its code
            // list updates in place.
            val tableCodeRes = tableRepository.generateTableCode(shopId, "temporary", 1, tableId)

            if (tableCodeRes.isSuccess) {
                val tableCode = tableCodeRes.getOrThrow()
                printTableCode(tableCode)
                refreshTable(listOf(tableId))
            }
            // A GeneratedCodeLimitException gets the code-limit message; every other failure shows
            // the generic network error.
            tableCodeRes.exceptionOrNull()?.let { error ->
                if (error is GeneratedCodeLimitException) {
                    ToastUtil.showFailure(R.string.code_add_limit)
                } else {
                    ToastUtil.showNetworkError()
                }
            }
        }
    }

    /**
     * Opens the floor layout, which shows one group at a time, and saves the choice as a
     * preference.
     */
    fun showTableLayout() {
        viewModelScope.launch {
            // The layout has no "ALL" view, so it switches to the first group, or to null when
            // there are no groups.
            if (selectedGroupId.value == "ALL") {
                selectedGroupId.value = tableFilterGroupList.firstOrNull()?.group_id
                selectedGroupIndex.value = 0
            }

            // A status filter, or a loaded list with no items, triggers a reset to group "ALL" and
            // status "ALL" and a reload. This also overrides the group picked just above. A null
            // tableListPagingItems compares unequal to 0, so that case does not trigger the reset.
            if (selectedStatusFilter.value != "ALL" || tableListPagingItems?.itemCount == 0) {
                selectedGroupId.value = "ALL"
                selectedStatusFilter.value = "ALL"

                // Reuses the existing paging items when they exist; otherwise it builds a fresh
                // flow with no search text.
                if (tableListPagingItems != null) {
                    refreshQueryParams("ALL", "ALL")
                    refreshTableList()
                } else {
                    getTableList("ALL", "ALL", "")
                }
            }
            isTableLayoutShown = true
            // emitAndAwait suspends until the event is delivered, so the preference is written
            // only after the switch event has been emitted.
            ToastState.eventFlow.emitAndAwait(EventModel("main_event_table_display_method_switch", true))
            PreferenceStore.put(Utils.getApp(), "preference_key_show_table_Layout", isTableLayoutShown)
        }
    }

    fun toCheckoutPage(orderId: String, shouldForceRefresh: Boolean) {
        viewModelScope.launch {
            // Without the "check_out" permission, no checkout page opens; checkoutSuccessFlag is
            // set to true instead.
            if (UserPermissionUtil.checkNoPermission("check_out")) {
                checkoutSuccessFlag.value = true
            } else {
                CheckoutRouter.openCheckout(orderId, shouldForceRefresh)
            }
        }
    }

    /** Whether quick checkout prints the order's checkout receipts first (TableDropDownMenu reads it). */
    val printFlag = mutableStateOf(true)

    /**
     * Whether the table's order has already gone into a checkout (a checkout method, such as a
     * split, is set on it); such a table gets no quick checkout.
     */
    fun isCheckedOut(tableItem: TableListItemModel): Boolean = !tableItem.checkout_method.isNullOrEmpty()

    /** Queues [orderId]'s receipts of the "checkout" condition, as the shop's print settings give them, when [print] is set. */
    fun printOrder(orderId: String, print: Boolean) {
        // Three sources are tried in turn: the main list, the search results, then the last table
        // picked for the staff dialog. The first table whose order_ids contains orderId supplies
        // the table id, and an empty string is sent when none matches.
        if (!print) return
        val tableId = tableListPagingItems?.itemSnapshotList
            ?.firstOrNull { it?.order_ids?.contains(orderId) == true }?.table_id
            ?: searchPagingItems?.itemSnapshotList
                ?.firstOrNull { it?.order_ids?.contains(orderId) == true }?.table_id
            ?: selectedTable?.takeIf { it.order_ids?.contains(orderId) == true }?.table_id
        viewModelScope.launch {
            ShopUtil.printOrder(
                shopRepository,
                "checkout",
                OrderPrintModel(orderId = orderId, orderType = "in_store", tableId = tableId.orEmpty())
            )
        }
    }

    /**
     * Quick checkout of a table: opens checkout for the first order of the table [tableId] and
     * remembers the table, so that it alone is refreshed on return (as the layout's checkout does).
     */
    fun checkoutTable(tableId: String) {
        // Checks the main list first and then the search results; it returns silently when the
        // table is not loaded or has no orders.
        val table = tableListPagingItems?.itemSnapshotList?.firstOrNull { it?.table_id == tableId }
            ?: searchPagingItems?.itemSnapshotList?.firstOrNull { it?.table_id == tableId }
        val orderId = table?.order_ids?.firstOrNull() ?: return
        toCheckoutPage(orderId, orderBySeat.value)
        currentTableCode = tableId
    }

    fun getTotalTableCount(): Int {
        // Null group sizes count as 0; an empty group list gives 0.
        return tableFilterGroupList.map { it.number_of_tables ?: 0 }.sum()
    }

    fun transferTableStaff(employeeId: String?) {
        viewModelScope.launch {
            // The staff dialog closes only after this call returns, whatever its result.
            TransferOrderCoroutine(this@TableViewModel, employeeId)()
            staffDialogFlag.value = false
        }
    }

    fun updateCallerIDSetting() {
        viewModelScope.launch {
            val callerId = PreferenceStore.get(
                Utils.getApp(),
                "preference_key_caller_id",
                false
            )
            val portString = PreferenceStore.get(
                Utils.getApp(),
                "preference_key_caller_id_port_string",
                ""
            )
            // Caller ID counts as enabled only when the switch is on and a port string is stored;
            // a saved switch with an empty port gives false.
            callerIdEnabled.value = callerId && portString.isNotEmpty()
        }
    }

    fun indexOfGroup(groupId: String): Int {
        // Returns -1 when no group has this id.
        return tableFilterGroupList.indexOfFirst { it.group_id == groupId }
    }

    fun moveTable(moveTableTargetId: String, orderId: String, tableId: String) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // Moves the order from tableId to moveTableTargetId.
            val res = tableRepository.changeOrderTable(shopId, orderId, moveTableTargetId)
            if (res.isSuccess) {
                val model = res.getOrNull()
                // On success the events go out one after another: first the current order's table
                // number, carrying the target table's order id, then a list refresh for both the
                // target and the source table, and last the success event for this screen.
                RefreshEventFlowHolder.refreshFlow.emitAndAwait(
                    EventModel("event_current_order_tableNum_refresh", model?.target_table_order_id)
                )
                OrderListRefresher.refreshFlow.emitAndAwait(
                    EventModel("event_table_list_refresh", listOf(moveTableTargetId, tableId))
                )
                eventFlow.value = EventModel("event_success")
            }
            // Any failure result, with or without a server message, sets the fail event.
            if (res.exceptionOrNull() != null) {
                eventFlow.value = EventModel("event_fail")
            }
        }
    }

    fun moveTableWithCheckPayment(targetOrderId: String, moveTableTargetId: String, originalTableId: String) {
        viewModelScope.launch {
            MoveTablePaymentCheck(this@TableViewModel, targetOrderId, moveTableTargetId, originalTableId)()
        }
    }

    fun getOrderIdsOf(tableItem: TableListItemModel): List<String> {
        // A table with null order_ids gives an empty list.
        return tableItem.order_ids.orEmpty()
    }

    private fun printTableCode(generateTableCode: GenerateTableCodeModel) {
        viewModelScope.launch {
            printTemporaryCode(generateTableCode)
        }
    }

    private fun queryTableGroupStatusCount() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val tableGroupCountRes = tableRepository.getTableGroupStatusList(shopId)
            if (tableGroupCountRes.isSuccess) {
                val tableGroupCounts = tableGroupCountRes.getOrThrow()
                // Cleared before summing, so the old "ALL" entry is not counted into the new
                // total. Example: groups A = 2 and B = 3 to pay give A = 2, B = 3, ALL = 5.
                groupCounts.clear()
                tableGroupCounts.forEach { groupModel ->
                    groupCounts.put(groupModel.group_id, groupModel.to_pay_count ?: 0)
                }

                var totalCount = 0
                groupCounts.values.forEach { value ->
                    totalCount += value
                }
                groupCounts["ALL"] = totalCount
            }
        }
    }

    private fun queryTableStatusCount() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val tableStatusCountRes = tableRepository.queryTableStatusCount(shopId)
            if (tableStatusCountRes.isSuccess) {
                val tableStatusCount = tableStatusCountRes.getOrThrow()
                tableStatusCountMap.clear()

                // The count for currentTableStatus is lowered by one; the other counts are kept as
                // given. Example: with currentTableStatus "to_pay" and a reply of to_pay = 4,
                // empty = 6, the map becomes to_pay = 3, empty = 6, ALL = 9.
                tableStatusCount.forEach { tableStatusModel ->
                    tableStatusCountMap.put(
                        tableStatusModel.table_status,
                        if (currentTableStatus == tableStatusModel.table_status) tableStatusModel.count - 1 else tableStatusModel.count
                    )
                }

                var totalCount = 0
                tableStatusCountMap.values.forEach { value ->
                    totalCount += value
                }
                tableStatusCountMap["ALL"] = totalCount
            }
        }
    }

    fun refreshQueryParams(
        selectedStatus: String? = null,
        selectedGroupId: String? = null,
        searchTxt: String? = null
    ) {
        viewModelScope.launch {
            val latestQueryParams =
                getTableListParams(selectedStatus, selectedGroupId, searchTxt)

            // On the first call no map exists yet, so one is created here; later calls keep that
            // same map object.
            if (!::tableListQueryParams.isInitialized) {
                tableListQueryParams =
                    getTableListParams(selectedStatus, selectedGroupId, searchTxt)
            }

            // Mutated in place rather than replaced, so the map object given to getTableListPaging
            // in getTableList picks up the new filters. Reassigning the field would leave that
            // object with the old filters.
            with(tableListQueryParams) {
                clear()
                putAll(latestQueryParams)
            }
        }
    }

    fun refreshSetting() {
        viewModelScope.launch {
            // Each of the two flags makes its own loadOperateSetting call.
            tableLayoutEnabled = ShopUtil.loadOperateSetting(shopRepository, true)?.feature_setting?.table_layout == true
            qrCodeEnabled = ShopUtil.loadOperateSetting(shopRepository, true)?.feature_setting?.table_setting?.table_qr_code == true
        }
    }

    private fun getSearchTableList(searchTxt: String?) {
        viewModelScope.launch {
            // Always builds a new map here, with no group or status filter, and the search flag is
            // added on top.
            searchTableListQueryParams = getTableListParams(searchTxt = searchTxt ?: "")
            searchTableListQueryParams.put("is_search", true)

            // An empty group list is passed, unlike getTableList, which passes
            // tableFilterGroupList.
            searchPagingFlow = tableRepository.getTableListPaging(
                searchTableListQueryParams,
                ArrayList<TableFilterGroupListItemModel>(),
                initialTableId,
                orderType
            )
        }
    }

    fun refreshTable(tableIds: List<String>) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // Fetches only the listed tables, without paging; a failure leaves the loaded items
            // unchanged.
            val list = tableRepository.getTableListNoPaging(shopId, tableids = tableIds)
            if (!list.isSuccess) {
                return@launch
            }
            val table = list.getOrThrow()
            // Both count queries run in their own coroutines, so this one does not wait for them
            // before the 400 ms delay.
            queryTableStatusCount()
            queryTableGroupStatusCount()
            delay(400)
            // Every field is copied onto the loaded item object itself, because the paging list is
            // not reloaded. For each fetched table only the first matching index is patched, and
            // the search results are not patched.
            table.items?.forEach { filterTableItem ->
                tableListPagingItems?.let { pagingItems ->
                    for (i in 0 until pagingItems.itemCount) {
                        if (pagingItems[i]?.table_id == filterTableItem.table_id) {
                            pagingItems[i]?.isTableGroup = filterTableItem.isTableGroup
                            pagingItems[i]?.group_id = filterTableItem.group_id
                            pagingItems[i]?.group_name = filterTableItem.group_name
                            pagingItems[i]?.shop_id = filterTableItem.shop_id
                            pagingItems[i]?.table_num = filterTableItem.table_num
                            pagingItems[i]?.status = filterTableItem.status
                            pagingItems[i]?.use_duration = filterTableItem.use_duration
                            pagingItems[i]?.order_ids = filterTableItem.order_ids
                            pagingItems[i]?.table_order_amount = filterTableItem.table_order_amount
                            pagingItems[i]?.unpaid_amount = filterTableItem.unpaid_amount
                            pagingItems[i]?.table_code_list = filterTableItem.table_code_list
                            pagingItems[i]?.number_of_diners = filterTableItem.number_of_diners
                            pagingItems[i]?.checkout_method = filterTableItem.checkout_method
                            pagingItems[i]?.is_urge = filterTableItem.is_urge
                            pagingItems[i]?.employee_id = filterTableItem.employee_id
                            pagingItems[i]?.employee_name = filterTableItem.employee_name
                            pagingItems[i]?.order_by = filterTableItem.order_by
                            pagingItems[i]?.canvas = filterTableItem.canvas
                            pagingItems[i]?.type = filterTableItem.type
                            pagingItems[i]?.render_type = filterTableItem.render_type
                            pagingItems[i]?.seat_count = filterTableItem.seat_count
                            pagingItems[i]?.shape_type = filterTableItem.shape_type
                            pagingItems[i]?.ellipse_config = filterTableItem.ellipse_config
                            pagingItems[i]?.rect_config = filterTableItem.rect_config
                            pagingItems[i]?.style_config = filterTableItem.style_config

                            // The item objects are changed without a new list, so this toggle is
                            // what tells composables to read them again.
                            refreshTrigger = !refreshTrigger
                            break
                        }
                    }
                }
            }
        }
    }

    fun refreshTableList(delayMillis: Long = 0L, isRefresh: Boolean = true) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // isRefresh is passed to DataCacheUtil; getTableGroupList passes false there instead.
            val tableList = DataCacheUtil.getTableGroupList(tableRepository, shopId, isRefresh)

            // On failure nothing changes, including loadingFlag, which stays as it was.
            if (!tableList.isSuccess) {
                return@launch
            }

            val table = tableList.getOrNull()

            // The optional wait comes after the fetch and before the groups are replaced.
            if (delayMillis > 0L) {
                delay(delayMillis)
            }

            tableFilterGroupList.clear()
            if (table != null) {
                tableFilterGroupList.addAll(table)
            }

            if (tableLayoutEnabled) {
                val nonTableListRes =
                    tableRepository.getLayoutNonTableItemList(ShopUtil.getShopId(shopRepository))

                // A failed non-table fetch keeps the previous nonTableList and only prints the
                // stack trace.
                if (nonTableListRes.isSuccess) {
                    val nonTables = nonTableListRes.getOrNull()

                    nonTableList.clear()

                    if (nonTables != null) {
                        nonTableList.addAll(nonTables)
                        tableRepository.roundShapeConfigs(nonTableList = nonTableList)
                    }
                }

                nonTableListRes.exceptionOrNull()?.printStackTrace()
            }

            loadingFlag.value = false
            // The paging items reload with whatever tableListQueryParams holds at this point.
            tableListPagingItems?.refresh()
            queryTableStatusCount()
            queryTableGroupStatusCount()
        }
    }

    fun setSelectedTable(model: TableListItemModel) {
        selectedTable = model
        // The staff list loads in the background while the dialog opens at once, so the dialog can
        // show the previous list first.
        getShopAccountList()
        staffDialogFlag.value = true
    }

    fun getShopAccountList() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val shopAccountListRes = shopRepository.getOnGoingShiftStaffs(shopId)

            if (shopAccountListRes.isSuccess) {
                val staffList = shopAccountListRes.getOrThrow()
                // The existing list object is refilled rather than replaced; on failure it keeps
                // its old contents.
                onGoingShiftStaffList.clear()
                onGoingShiftStaffList.addAll(staffList)
            }
        }
    }

    fun getTableGroupList() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            // Passes false for isRefresh, unlike refreshTableList's default of true.
            val groupListRes = DataCacheUtil.getTableGroupList(tableRepository, shopId, false)

            if (groupListRes.isSuccess) {
                val groupList = groupListRes.getOrNull()
                tableFilterGroupList.clear()
                if (groupList != null) {
                    tableFilterGroupList.addAll(groupList)
                }

                // A default group is chosen only on the first load. With the layout enabled and
                // shown it is the first group, or "ALL" when there are none; otherwise it is
                // "ALL".
                if (selectedGroupId.value == null) {
                    if (tableLayoutEnabled && isTableLayoutShown) {
                        selectedGroupId.value = tableFilterGroupList.firstOrNull()?.group_id ?: "ALL"
                    } else {
                        selectedGroupId.value = "ALL"
                    }
                }

                // statusFilterMap["ALL"] is null, so the first list has no status filter; group
                // "ALL" is passed as null.
                getTableList(
                    statusFilterMap["ALL"],
                    if (selectedGroupId.value != "ALL") selectedGroupId.value else null
                )
                queryTableStatusCount()
                queryTableGroupStatusCount()

                if (tableLayoutEnabled) {
                    val nonTableListRes =
                        tableRepository.getLayoutNonTableItemList(ShopUtil.getShopId(shopRepository))

                    if (nonTableListRes.isSuccess) {
                        val nonTables = nonTableListRes.getOrNull()

                        nonTableList.clear()

                        if (nonTables != null) {
                            nonTableList.addAll(nonTables)
                            tableRepository.roundShapeConfigs(nonTableList = nonTableList)
                        }
                    }

                    nonTableListRes.exceptionOrNull()?.printStackTrace()
                }

                // Order settings load here, so the cards' requiresGuestCount and orderBySeat are
                // set even without initTableState.
                initOrderSetting()
                loadState.value = LoadState.Completed
            }
            // Success and failure are exclusive here, so exactly one of Completed or Error is set.
            if (groupListRes.exceptionOrNull() != null) {
                loadState.value = LoadState.Error
            }
        }
    }

    fun getTableList(selectedStatus: String? = null, selectedGroupId: String? = null, searchTxt: String? = null) {
        viewModelScope.launch {
            // Unlike refreshQueryParams, this puts a new map into the field, and the new flow is
            // built on that map.
            tableListQueryParams = getTableListParams(selectedStatus, selectedGroupId, searchTxt ?: "")
            tableListPagingFlow = tableRepository.getTableListPaging(
                tableListQueryParams,
                tableFilterGroupList,
                initialTableId,
                orderType,
                selectedGroupId
            )
        }
    }

    private fun fenveTixSetting() {
        viewModelScope.launch {
            waiterCallFlag.value = shopRepository.getFenveTixSetting(ShopUtil.getShopId(shopRepository))
        }
    }

    fun setTableCountState(value: Int) {
        selectedGroupIndex.value = value
    }

    fun selectGroup(groupId: String) {
        selectedGroupId.value = groupId
        // Becomes -1 when the id is not in tableFilterGroupList.
        selectedGroupIndex.value = tableFilterGroupList.indexOfFirst { it.group_id == groupId }
        // Keeps the current status label (mapped) and search text, so only the group changes.
        refreshQueryParams(
            statusFilterMap[selectedStatusFilter.value],
            selectedGroupId.value,
            searchInput.value
        )
        refreshTableList()
    }

    private suspend fun getTableListParams(
        selectedStatus: String? = null,
        selectedGroupId: String? = null,
        searchTxt: String? = null
    ): MutableMap<String, Any> {
        val shopId = ShopUtil.getShopId(shopRepository)
        // Group "ALL" becomes null before the query is built, so "ALL" never reaches the server.
        return tableRepository.buildTableQuery(
            shopId,
            searchTxt,
            if (selectedGroupId == "ALL") null else selectedGroupId,
            selectedStatus,
            true
        )
    }

    fun onSearchTextChanged(value: String) {
        // Trimmed before it is stored and queried, so "  12 " searches for "12".
        searchInput.value = value.trim()
        refreshQueryParams(
            statusFilterMap[selectedStatusFilter.value],
            selectedGroupId.value,
            searchInput.value
        )
        refreshTableList()
    }

    fun changeSearchInput(input: String) {
        // Stored untrimmed, unlike onSearchTextChanged.
        searchInput.value = input
        viewModelScope.launch {
            val latestQueryParams =
                getTableListParams(searchTxt = input)

            if (!::searchTableListQueryParams.isInitialized) {
                searchTableListQueryParams =
                    getTableListParams(searchTxt = input)
            }

            // "is_search" is put before putAll, so a key with the same name from the built query
            // would replace it.
            with(searchTableListQueryParams) {
                clear()
                put("is_search", true)
                putAll(latestQueryParams)
            }

            searchPagingItems?.refresh()
        }
    }

    fun resetSearch() {
        // Clears the text and resets the group index to 0; selectedGroupId is left as it is.
        onSearchTextChanged("")
        setTableCountState(0)
    }

    fun selectStatus(value: String) {
        selectedStatusFilter.value = value
        // value is a display label, which statusFilterMap turns into the server status.
        refreshQueryParams(statusFilterMap[value], selectedGroupId.value, searchInput.value)
        refreshTableList()
    }

    fun gotoSearchOrder() {
        viewModelScope.launch {
            // The flag is set before the search flow exists, because getSearchTableList builds the
            // flow in a coroutine of its own.
            gotoSearchFlag.value = true
            getSearchTableList(searchInput.value)
        }
    }

    fun clearTemporaryCode(tableId: String) {
        viewModelScope.launch {
            ToastUtil.showLoading()
            val shopId = ShopUtil.getShopId(shopRepository)
            val res = tableRepository.clearTemporaryCode(shopId, tableId)
            // On success only this table is reloaded in place; on failure the network error is
            // shown.
            if (res.isSuccess) {
                refreshTable(listOf(tableId))
                ToastUtil.showSuccess()
            }
            if (res.exceptionOrNull() != null) {
                ToastUtil.showNetworkError()
            }
        }
    }

    fun checkUserPermission(userId: String?): Boolean {
        // True only when shifts are per employee, the refreshing flow holds true, the user is
        // authorized and the id is non-empty; any failing condition gives false.
        return !ShopSettingsState.isAllEmployeesUseSameShift
                && ShopSettingsState.refreshingFlow.value
                && ShopSettingsState.isUserAuthorized(userId)
                && BooleanUtils.isTrue(userId?.isNotEmpty())
    }

    fun clearPlaceOrderParams() {
        placeOrderParams = null
        placeOrderDialogFlag.value = false
    }

    fun initMoveTable(moveTableOrderId: String) {
        this.moveTableOrderId = moveTableOrderId
        isMoveTableMode = true
    }

    fun closeTable(tableId: String) {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val res = tableRepository.closeTable(shopId, tableId)
            // A closed table reloads the whole list and the counts, not just this table.
            if (res.isSuccess) {
                refreshTableList()
            }
            if (res.exceptionOrNull() != null) {
                ToastUtil.showPlainRes(R.string.common_fail)
            }
        }
    }

    /**
     * Loads, once per view model, the order setting that the table cards read (requiresGuestCount,
     * orderBySeat); the cards call it on every composition.
     */
    fun initTableState() {
        // The flag is set before the load starts, so repeated compositions do not start it again.
        if (tableStateInitialized) return
        tableStateInitialized = true
        initOrderSetting()
    }

    private fun initOrderSetting() {
        viewModelScope.launch {
            val operateSetting = ShopUtil.loadOperateSetting(shopRepository, true)
            // Both order flags also need the table feature. Example: requires_guest_count = true
            // with feature_setting.table false gives requiresGuestCount = false.
            val featureEnabled = operateSetting?.feature_setting?.table == true
            val orderSetting = operateSetting?.order_setting
            requiresGuestCount.value =
                BooleanUtils.isTrue(orderSetting?.requires_guest_count) && featureEnabled
            orderBySeat.value =
                BooleanUtils.isTrue(orderSetting?.order_by_seat) && featureEnabled
        }
    }

    private fun collectStoreManageEvent() {
        viewModelScope.launch {
            // Collects until viewModelScope is cancelled; each event reloads the layout and QR
            // code flags.
            ShopUtil.eventFlow.collect {
                refreshSetting()
            }
        }
    }

    fun initPage(
        initialTableId: String? = null,
        tableStatus: String? = null,
        orderType: String? = null,
        entryTableId: String? = null
    ) {
        // These are stored before any coroutine starts, so getTableGroupList and getTableList see
        // the caller's values.
        this.orderType = orderType
        this.entryTableId = entryTableId
        this.initialTableId = initialTableId

        viewModelScope.launch {
            currentTableStatus = tableStatus ?: ""
            // Both layout flags are set before getTableGroupList is launched, because it reads
            // them to pick the default group.
            tableLayoutEnabled = ShopUtil.loadOperateSetting(shopRepository, true)?.feature_setting?.table_layout == true
            qrCodeEnabled = ShopUtil.loadOperateSetting(shopRepository, true)?.feature_setting?.table_setting?.table_qr_code == true

            // The layout is shown only when the saved preference is on and the shop has the layout
            // feature.
            isTableLayoutShown = PreferenceStore.get(
                Utils.getApp(),
                "preference_key_show_table_Layout",
                false
            ) && tableLayoutEnabled

            getTableGroupList()
            fenveTixSetting()
            updateCallerIDSetting()
            getShopAccountList()

            // Only ever sets this to true; nothing here clears it.
            if (UserPermissionUtil.checkNoPermission("check_out")) {
                checkoutLimited = true
            }
        }
        collectStoreManageEvent()
    }

    fun confirmSelroRexNumber(number: Int) {
        val params = placeOrderParams
        // With no pending params nothing opens, but the dialog still closes.
        if (params != null) {
            params.selroRexNumber = number
            OrderNavigator.navigateToCommonOrder(params)
        }
        placeOrderDialogFlag.value = false
        placeOrderParams = null
    }

    fun dismissTableLayout() {
        viewModelScope.launch {
            // Leaving the layout returns to all groups. The search text is not passed, so the
            // rebuilt query has none, and the status filter is kept.
            selectedGroupId.value = "ALL"
            refreshQueryParams(
                selectedStatus = statusFilterMap[selectedStatusFilter.value],
                selectedGroupId = "ALL"
            )
            isTableLayoutShown = false

            ToastState.eventFlow.emitAndAwait(EventModel("main_event_table_display_method_switch", false))

            PreferenceStore.put(Utils.getApp(), "preference_key_show_table_Layout", isTableLayoutShown)
        }
    }

    fun setPlaceOrderParams(tableNum: String, tableId: String) {
        // Starts with selroRexNumber 1, which confirmSelroRexNumber replaces with the number
        // chosen in the dialog.
        placeOrderParams = EmptyPlaceOrderParamsModel(
            orderType = "in-store",
            tableNum = tableNum,
            tableId = tableId,
            selroRexNumber = 1
        )
        placeOrderDialogFlag.value = true
    }
}
