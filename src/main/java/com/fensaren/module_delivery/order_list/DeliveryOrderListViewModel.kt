/*
 * Backs an order list screen with Compose state: a paged order flow, status and delivery-method
 * filters, a search keyword, per-status counts, PIN entry and dialog flags. initPage picks one of
 * two start paths from the flag it receives and fills statusFilters and enabledPlatforms.
 * getDeliveryList then builds queryParams and the paging flow, whose count callback fills
 * orderCounts. Later filter, search and applyFilter calls rebuild the parameters into that same
 * queryParams map and refresh pagingItems, which the UI must assign before any refresh has effect.
 * The CalriLio order actions refresh the list after each request and, when that mode is on, reload
 * orderCountsDisplay.
 */
package com.fensaren.module_delivery.order_list

import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.module_delivery.common.ext.getAndPushShopeeOrderList
import com.fensaren.module_delivery.order_list.model.OrderQuantityModel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import app.cache2.AppCache
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil
import app.cookie.ShopeeUserUtil
import event.AppEventHub
import com.fensaren.module_delivery.common.model.OrderIdModel
import app.event2.EventFlowHolder
import app.ext.emitAndAwait
import app.dralarel.api.DralaRelUserManager
import app.print2.DataCacheUtil
import app.validity.ValidityStatus
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.DralaRelRepository
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import com.fensaren.data.delivery.calrilio.repository.DeliverySettingRepository
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.common.repository.DeliveryRepository
import com.fensaren.module_delivery.common.repository.ThirdPartyOrderStatusException
import com.fensaren.module_delivery.grab_food.repository.VeltaLiaRepository
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import com.fensaren.module_delivery.shopee_food.repository.ShopeeFoodRepository
import delivery.token2.DeliveryTokenStore
import veltalia.VeltaLiaUserUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import user.UserRepository
import validity.ValidityState
import com.google.accompanist.swiperefresh.SwipeRefreshState
import kotlinx.coroutines.Dispatchers

class DeliveryOrderListViewModel(
    internal val deliveryRepository: DeliveryRepository,
    private val userRepository: UserRepository,
    internal val shopRepository: ShopRepository,
    internal val veltaLiaRepository: VeltaLiaRepository,
    internal val shopeeFoodRepository: ShopeeFoodRepository,
    internal val dralaRelRepository: DralaRelRepository,
    private val deliverySettingRepository: DeliverySettingRepository,
) : ViewModel() {
    /**
     * Makes startTimer idempotent; it is never reset, so at most one ticking loop runs per
     * ViewModel.
     */
    private var timerStarted = false

    /**
     * Null until getDeliveryList runs; in the non-CalriLio path it stays null if the delivery
     * setting comes back null.
     */
    var pagingDataFlow: Flow<PagingData<DeliveryListItemModel>>? = null
        private set

    // 存储LazyPagingItems实例以便手动刷新
    var pagingItems: LazyPagingItems<DeliveryListItemModel>? = null

    /**
     * getDeliveryList assigns a new map here, but changeQueryParams later updates that same
     * instance in place, so the map handed to getDeliveryListFlow holds each new filter without a
     * new flow being built.
     */
    private var queryParams: MutableMap<String, Any> = mutableMapOf()
    val searchKeyword: MutableState<String> = mutableStateOf("")
    /**
     * Filled by initStatusFilters; "all" appears only in the CalriLio mode and is stripped out
     * again when it is expanded into status_list.
     */
    val statusFilters = mutableStateListOf<String>()
    /**
     * Starts as "preparing"; the CalriLio start path overwrites it with "all".
     */
    val selectedStatus = mutableStateOf("preparing")
    /**
     * Written by OrderQuantityUpdater as five entries in the order to_accept, upcoming, preparing,
     * ready, out_of_delivery; the six initial zeros are replaced by five on the first update.
     */
    val orderCounts = mutableStateListOf(0, 0, 0, 0, 0, 0)
    /**
     * Written by getOrderQuantityList as five entries: total, to_accept, preparing, ready,
     * out_of_delivery. Unlike orderCounts it holds a total and no upcoming count.
     */
    val orderCountsDisplay = mutableStateListOf(0, 0, 0, 0, 0, 0)
    /**
     * Starts in the refreshing state; initPage clears it once its start path has finished.
     */
    val pullRefreshState = SwipeRefreshState(true)
    var isShowingDialog by mutableStateOf(false)
    var isCancelEnabled by mutableStateOf(false)
    var isSubmitting by mutableStateOf(false)
    var isSearching by mutableStateOf(false)
    var loadState by mutableStateOf(LoadState.NoLoading)

    /**
     * Together with orderId, platformOrderId and isPlatformDelivery, written by setOrderReady and
     * read by setOrderReadyImpl, so they hold the last order passed to setOrderReady.
     */
    var platform: String = "" //当前的平台

    var orderId: String = ""  //item orderId
    var platformOrderId: String = ""  //item platformOrderId


    /**
     * Index of the highlighted row; reset to 0 whenever the status filter, search or
     * delivery-method filter changes, and read by syncSelectedOrderToDetail.
     */
    val selectedIndex = mutableStateOf(0)
    /**
     * Refilled from the delivery setting in getDeliverySetting; checkPlatformLoginStatus walks
     * only its activated entries.
     */
    private var supportPlatforms = mutableStateListOf<SupportPlatform>()
    /**
     * Put by reference into each query map as platform_list. The non-CalriLio path fills it with
     * activated platform names; the CalriLio path appends "calrilio".
     */
    private var enabledPlatforms = mutableStateListOf<String>()
    var isCalriLioLoading by mutableStateOf(false)
    /**
     * Updated every second by startTimer, giving Compose a changing value to recompose against.
     */
    var currentTimeMillis by mutableStateOf(0L)
    var handoverState = mutableStateOf(false)
        private set
    val isOnlineStatus by mutableStateOf(true)
    var isCalriLioEnabled by mutableStateOf(false)
    /**
     * Empty means no delivery_method key is sent; set by applyFilter.
     */
    private var deliveryMethodFilter = ""
    val filterLabelRes = mutableStateOf(R.string.common_type)
    /** Whether the title bar's delivery-method filter menu is open. */
    val filterMenuExpanded = mutableStateOf(false)
    val firstPageLoading  = mutableStateOf(false)
    val shopOpenState = mutableStateOf(false)
    val notUsState = mutableStateOf(true)
    val cancelDialogState = mutableStateOf(false)
    /**
     * Digits of the PIN being entered, capped at four by addPinCode.
     */
    val pinCodes = mutableStateListOf<String>()
    val pinDialogState = mutableStateOf(false)
    /**
     * Order and remark kept by cancelCalriLioDeliveryOrderCheckPermission when the user lacks the
     * cancel permission, while cancelDialogState is open.
     */
    var pendingOrderId: String = ""
    var pendingRemark: String = ""
    var isPlatformDelivery: Boolean = true

    /**
     * Entries are appended, not replaced, so a second call adds the tabs again.
     */
    private fun initStatusFilters(){
        if(isCalriLioEnabled){
            statusFilters.addAll(listOf("all","to_accept","preparing","ready","out_of_delivery"))
            // None of the added filters is blank, so the first branch never holds and
            // selectedStatus is set to "all" in this mode.
            if(selectedStatus.value.isBlank() && statusFilters.contains(selectedStatus.value))selectedStatus.value
            else selectedStatus.value = "all"
        }else {
            // The non-CalriLio mode has an "upcoming" tab and no "all" tab, and it keeps the
            // current selectedStatus.
            statusFilters.addAll(listOf("to_accept", "upcoming", "preparing", "ready", "out_of_delivery"))
        }
    }

    /**
     * 订单列表初始化
     */
    private suspend fun getDeliveryList() {
        // Builds the query from the current tab and keyword, then creates the paging flow; each
        // count payload goes to OrderQuantityUpdater, and a null payload is ignored.
        queryParams = getDeliveryListParams(selectedStatus.value,searchKeyword.value)
        //第一次获取数量
        pagingDataFlow = deliveryRepository.getDeliveryListFlow(queryParams) { counts ->
            counts?.let { OrderQuantityUpdater().invoke(it) }
        }
        //添加一个获取pin code数量
        if(isCalriLioEnabled){
            // orderCountsDisplay comes from a separate count request, made only in this mode.
            getOrderQuantityList()
        }
        // Set as soon as the flow is assigned; it does not wait for page data.
        loadState = LoadState.Completed
    }

    
    /**
     * 构建订单列表请求参数
     */
    private suspend fun getDeliveryListParams(status: String,keyword: String): MutableMap<String, Any> {
        // Example: tab "ready", keyword "12" and no method filter give status_list ["ready"],
        // keywords "12", page_size 20 and no delivery_method. Tab "all" in CalriLio mode gives
        // status_list [to_accept, preparing, ready, out_of_delivery].
        val result = mutableMapOf<String, Any>(
            "shop_id" to ShopUtil.getShopId(shopRepository),
            "page_size" to 20,
            "keywords" to keyword,
            "platform_list" to enabledPlatforms
        )
        if (status != "all") {
            result["status_list"] = listOf(status)
        } else {
            result["status_list"] = statusFilters.filter { it != "all" }
        }
        if (deliveryMethodFilter.isNotEmpty()) {
            result["delivery_method"] = listOf(deliveryMethodFilter)
        }
        return result
    }

    /**
     * Shared tail of the CalriLio actions: refreshes the paged list and, in that mode, reloads
     * orderCountsDisplay. The refresh does nothing while pagingItems is unset.
     */
    private fun setCalriLioOrderCommonHandle() {
        viewModelScope.launch {
            pagingItems?.refresh()
            if (isCalriLioEnabled)
                getOrderQuantityList()
        }
    }

    fun setOrderReady(
        orderId: String,
        platformOrderId: String,
        platform: String,
        delivery: String = "",
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
    ) {
        viewModelScope.launch {
            // The cached flag defaults to true, so unless it has been stored as false the
            // confirmation dialog opens instead of the request. onSuccess and onFailure are only
            // passed on when the request is sent directly.
            val noShowTip =
                AppCache.getBool(Utils.getApp(), "grab_food_ready_no_dialog", true)
            // Stored before either branch because setOrderReadyImpl reads these fields rather than
            // taking the order as arguments.
            this@DeliveryOrderListViewModel.orderId = orderId
            this@DeliveryOrderListViewModel.platformOrderId = platformOrderId
            this@DeliveryOrderListViewModel.platform = platform
            // Any value other than "platform_delivery", including the default empty string, gives
            // false.
            isPlatformDelivery = delivery == "platform_delivery"
            if (noShowTip) {
                isShowingDialog = true
            } else {
                setOrderReadyImpl(
                    onSuccess = onSuccess,
                    onFailure = onFailure
                )
            }
        }
    }

    /**
     * Unmapped keys such as "all" or "upcoming" come back unchanged as the label.
     */
    fun getStatusLabel(filter: String): String {
        return when (filter) {
            "to_accept" -> StringResourceUtils.getString2(R.string.order_waiting_to_receive)
            "preparing" -> StringResourceUtils.getString2(R.string.order_making)
            "ready" -> StringResourceUtils.getString2(R.string.order_done)
            "out_of_delivery" -> StringResourceUtils.getString2(R.string.order_delivering)
            else -> filter
        }
    }

    /**
     * 各状态订单数量是否全为0
     */
    fun isAllOrderCountZero(): Boolean {
        // Uses orderCounts from the paging callback, not orderCountsDisplay; it is true before any
        // count arrives, since the initial entries are zeros.
        return orderCounts.sumOf { it } == 0
    }

    /**
     * 重新加载指定筛选条件下的订单列表，并刷新状态
     */
    fun loadOrdersForFilter(filter: String = selectedStatus.value) {
        // The filter argument does not reach the query: the refresh uses whatever queryParams
        // holds, and selectedStatus is left as it is.
        pagingItems?.refresh() //刷新全部
        if(isCalriLioEnabled)
            getOrderQuantityList()
        viewModelScope.launch {
            when (filter) {
                "to_accept" -> {
                }
                "ready" -> {}
                "out_of_delivery" -> {}
                "preparing" -> {
                }

                "upcoming" -> {}

            }
        }
    }

    /**
     * 获取订单状态对应的标签文本资源ID
     * @param status 订单状态
     * @param deliveryMethod 配送方式，可选值：self_pick_up(自提)，其他为配送
     * @return 对应的字符串资源ID
     */
    fun getOrderStatusLabelRes(status: String, deliveryMethod: String): Int {
        // Returns 0 when no action label applies, for example self_pick_up with out_of_delivery,
        // or any unlisted status such as upcoming.
        return if (deliveryMethod == "self_pick_up") {
            when (status) {
                "to_accept" -> R.string.order_accept_order
                "preparing" -> R.string.order_production_complete
                "ready" -> R.string.order_complete
                else -> 0
            }
        } else {
            when (status) {
                "to_accept" -> R.string.order_accept_order
                "preparing" -> R.string.order_production_complete
                "ready" -> R.string.order_handover
                "out_of_delivery" -> R.string.order_send_to_customer
                else -> 0
            }
        }
    }

    fun startTimer() {
        if (timerStarted) return
        timerStarted = true
        // The loop stops when viewModelScope is cancelled with the ViewModel.
        viewModelScope.launch {
            while (isActive) {
                currentTimeMillis = System.currentTimeMillis()
                delay(1000)
            }
        }
    }

    /**
     * 接受 Uber 订单
     */
    fun uberConfirmOrder(orderId: String, onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) {
        viewModelScope.launch {
            AppEventHub.showLoading(StringResourceUtils.getString2(R.string.common_loading))
            // Sends the fixed action "accept"; the outcome is handled through the returned
            // result's success and failure callbacks.
            deliveryRepository.deliveryUpdateStatus(orderId, "accept")
                .onSuccess {
                    onSuccess?.invoke()
                }
                .onFailure {
                    // Only this exception type with a non-blank msg shows a toast; every failure
                    // still calls onFailure.
                    if (it is ThirdPartyOrderStatusException) {
                        if (!it.msg.isNullOrBlank()) {
                            AppEventHub.showToast(it.msg)
                        }
                    }
                    onFailure?.invoke()
                }
            // Hidden after either outcome.
            AppEventHub.hideLoading()
        }
    }

    /**
     * 初始化页面
     */
    fun initPage(isCalriLioEnabled:Boolean) {
        viewModelScope.launch {
            // 检查用户地区
            val userInfo = userRepository.getUserInfo()
            // Kotlin's nullable equals returns false for a missing user or country, so such users
            // count as not US.
            val isUs = userInfo?.user?.country.equals("US", ignoreCase = true)
            notUsState.value = !isUs
            //初始化是否是Order Pin
            this@DeliveryOrderListViewModel.isCalriLioEnabled = isCalriLioEnabled
            // Must follow the assignment above, since initStatusFilters branches on
            // isCalriLioEnabled.
            initStatusFilters()
            //如果不支持Order Pin,直接获取列表数据
            if(!isCalriLioEnabled){
                    // In the non-CalriLio path the delivery setting decides enabledPlatforms
                    // before the first query is built.
                    getDeliverySetting()
                    pullRefreshState.isRefreshing = false
            }else{
                // 如果支持orderpin，先进行判断是否营业
                requestShopSupplierManage()
                // requestShopSupplierManage runs in its own coroutine and is not awaited, so this
                // check and the first query proceed without its result.
                shopOpenState.value = ShopUtil.checkMealPrepareEnabled(shopRepository)
                // This must come before getDeliveryList so that "calrilio" is already in the
                // platform_list of the first query.
                enabledPlatforms.add("calrilio")
                getDeliveryList()
                // Cleared once the first query is built in either path; in the other path it is
                // also cleared when the setting was null and no query was built.
                pullRefreshState.isRefreshing = false
            }
        }
    }

    /**
     * 同步选中订单到详情页 ViewModel
     */
    fun syncSelectedOrderToDetail(detailViewModel:DeliveryOrderDetailViewModel) {
        // Does nothing while pagingItems is unset. If selectedIndex is in range, the detail is
        // loaded for that row's order id, skipping a null placeholder row; otherwise the detail
        // state is cleared, for example index 3 with 2 items.
        pagingItems?.let { snaps ->
            if (snaps.itemCount > selectedIndex.value) {
                val item = snaps[selectedIndex.value]
                item?.orderId?.let { orderId ->
                    detailViewModel.getDeliveryOrderDetail(orderId)
                }
            } else {
                // 索引越界或数据未就绪，重置详情页 状态
                detailViewModel.orderDetailState.value = null
            }
        }
    }

    /**
     * 刷新订单列表
     */
    fun refreshOrders() {
        // Same refresh as loadOrdersForFilter, without the filter argument.
        pagingItems?.refresh()
        if(isCalriLioEnabled)
            getOrderQuantityList()
    }

    /**
     * 改变筛选条件并刷新数据
     */
    fun changeFilter(filter: String) {
        // selectedIndex is reset at once, while the new query map is built in a coroutine and the
        // refresh follows it.
        selectedStatus.value = filter
        changeQueryParams(selectedStatus.value,searchKeyword.value)
        selectedIndex.value = 0
    }


    private fun changeQueryParams(status: String,keyword: String) {
        viewModelScope.launch {
            val newParams = getDeliveryListParams(status, keyword)
            // Cleared and refilled rather than reassigned, so the instance held by the paging flow
            // carries the new parameters; loadOrdersForFilter then refreshes with them.
            queryParams.clear()
            queryParams.putAll(newParams)
            loadOrdersForFilter()
        }
    }

    /**
     * 执行搜索
     */
    fun search(value: String) {
        // Surrounding whitespace is removed, so "  A12 " is searched and stored as "A12".
        searchKeyword.value = value.trim()
        changeQueryParams(selectedStatus.value, searchKeyword.value)
        selectedIndex.value = 0
    }

    /**
     * 检查平台登录状态
     * @return 是否所有平台都正常
     */
    suspend fun checkPlatformLoginStatus(): Boolean {
        // Only activated platforms are checked, each only when an account is present; an empty
        // list, or no logged-in platform, gives true. Unknown platform names are skipped.
        for (platform in supportPlatforms.filter { it.status == "activated" }) {
            when (platform.platform) {
                "dralarel" -> {
                    if (DralaRelUserManager.getPhoneNum().isNotBlank()) {
                        if (!DeliveryTokenStore.isValid(Platform.dralarel)) return false
                        // Returns false when the token is invalid or the status call returns true;
                        // the same two-step check repeats for each platform below.
                        if (DralaRelUserManager.getPlatformStatus()) return false
                    }
                }

                "veltalia" -> {
                    if (VeltaLiaUserUtil.readToken().isNotBlank()) {
                        if (ValidityState.isInvalid()) return false
                        if (VeltaLiaUserUtil.readPlatformServiceStatus()) return false
                    }
                }

                "shopeefood" -> {
                    if (ShopeeUserUtil.getAccount()?.isNotBlank() == true) {
                        if (ValidityStatus.isInvalid()) return false
                        if (ShopeeUserUtil.readPlatformStatus()) return false
                    }
                }
            }
        }
        return true
    }


    /**
     * 刷新订单
     */
    fun refreshOrder(platform: String, orderId: String) {
        viewModelScope.launch {
            // Only veltalia orders are refetched, with force set and version 0; other platforms do
            // nothing.
            if (platform == "veltalia") {
                veltaLiaRepository.getOrderDetailAndPush(OrderIdModel(orderId = orderId, version = 0, force = true))
            }
        }
    }

    fun cancelCalriLioDeliveryOrder(orderId: String, remark: String,pinCode: String = "", onSuccess:(()->Unit)?=null, onFailure: (()->Unit)? = null) {
        viewModelScope.launch {
            val result = deliveryRepository.cancelCalriLioDeliveryOrder(
                orderId = orderId,
                remark = remark,
                pinCode = pinCode
            )
            if (result.isSuccess()) {
                ToastUtil.showIconResToast(
                    R.string.successfully_cancelled,
                    R.drawable.ic_common_success
                )
                onSuccess?.invoke()
            } else {
                // Code 29002 shows the insufficient-permission tip instead of the server message;
                // other failures show msg only when it is non-null.
                if(result.code == 29002){
                    ToastUtil.showPlainToast(StringUtils.getString(com.fensaren.module_data.R.string.prmission_insufficient_tips))
                }else result.msg?.let {
                    ToastUtil.showPlainToast(
                        it
                    )
                }
                onFailure?.invoke()
            }
            // Runs after success and failure alike, so the list and counts reload either way.
            setCalriLioOrderCommonHandle()
        }
    }

    fun addPinCode(code: String) {
        // A fifth digit is ignored once four are held.
        if (pinCodes.size < 4) {
            pinCodes.add(code)
        }
    }

    fun flushPinCodes() {
        if (pinCodes.isNotEmpty()) {
            // Removes the last digit, like a backspace; nothing happens when the list is empty.
            pinCodes.removeAt(pinCodes.lastIndex)
        }
    }

    fun clearPinCodes() {
        if (pinCodes.isNotEmpty()) {
            pinCodes.clear()
        }
    }

    fun cancelCalriLioDeliveryOrderCheckPermission(orderId: String, remark: String, onSuccess:(()->Unit)?) {
        viewModelScope.launch {
            // Without the cancel_order permission, the order is parked in pendingOrderId and
            // pendingRemark and the cancel dialog opens; with it, the cancel is sent at once with
            // an empty pinCode.
            if(UserPermissionUtil.checkNoPermission("cancel_order")) {
                pendingOrderId = orderId
                pendingRemark = remark
                cancelDialogState.value = true
            }else{
                cancelCalriLioDeliveryOrder(orderId,remark, onSuccess = onSuccess)
            }
        }
    }

    fun calriLioDeliveryOrderNextStep(orderId: String, status: String, needPrint: Boolean = false, deliveryMethod: String = "", onSuccess: (() -> Unit)? = null, onFailure: (() -> Unit)? = null) {
        viewModelScope.launch {
            // isSubmitting spans only the network call and is cleared before the result is
            // examined.
            isSubmitting = true
            val result = deliveryRepository.deliveryOrderNextStep(orderId, ShopUtil.getShopId(shopRepository) , status)
            isSubmitting = false
            if (result.isSuccess()) {
                ToastUtil.showIconResToast(
                    R.string.successfully_confirmed,
                    R.drawable.ic_common_success
                )
                //需要打印
                if (status == "to_accept") {
                    // Printing happens only for the accept step (current status to_accept), when
                    // it is requested and a delivery method is known. It runs in a separate
                    // coroutine, so onSuccess and the refresh do not wait for it.
                    if (needPrint && deliveryMethod.isNotBlank()) {
                        viewModelScope.launch {
                            OrderPrintStepCoroutine(deliveryMethod, orderId).invoke()
                        }
                    }
                }
                onSuccess?.invoke()
            } else {
                ToastUtil.showFailure()
                onFailure?.invoke()
            }
            // Refreshes whatever the outcome.
            setCalriLioOrderCommonHandle()
        }
    }

    fun setOrderReadyImpl(
        showSuccessDialog: Boolean = false,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
    ) {
        viewModelScope.launch {
            // Passes the fields set by setOrderReady, plus lambdas that let setOrderReadyWorker
            // set isSubmitting and isShowingDialog and trigger the CalriLio refresh on this
            // ViewModel.
            setOrderReadyWorker(
                platform = platform,
                orderId = orderId,
                showSuccessDialog = showSuccessDialog,
                platformOrderId = platformOrderId,
                deliveryRepository = deliveryRepository,
                shopRepository = shopRepository,
                refreshAfterCalriLioUpdate = { setCalriLioOrderCommonHandle() },
                setSubmitting = { isSubmitting = it },
                setShowingDialog = { isShowingDialog = it },
                onSuccess = onSuccess,
                onFailure = onFailure,
                isPlatformDelivery = isPlatformDelivery
            )
        }
    }

    internal fun resetToPreparingFilter() {
        // Closes the ready dialog, then refreshes with the current queryParams.
        isShowingDialog = false
        loadOrdersForFilter("preparing")
    }

    fun disableDelivery() {
        viewModelScope.launch {
            // Sets the shop's service_status to closed. Only on success is an
            // event_delivery_close_tab event emitted and awaited; a failure does nothing.
            val updateRst = deliverySettingRepository.updateDeliverySetting(
                ShopUtil.getShopId(shopRepository),
                listOf("service_status"),
                "closed",
            )
            if (updateRst.isSuccess) {
                EventFlowHolder.eventFlow.emitAndAwait(EventModel("event_delivery_close_tab"))
            }
        }
    }

    private fun requestShopSupplierManage() {
        // Runs on the IO dispatcher and is not awaited by initPage. A missing shop info sends an
        // empty supplier id, and the result is not used here.
        viewModelScope.launch(Dispatchers.IO) {
            val supplierId =
                ShopUtil.fetchShopInfo(shopRepository)?.supplierId
                    ?: ""
            shopRepository.getShopSupplierManagePad(supplierId)
        }
    }


    private suspend fun getDeliverySetting(){
        // A null setting skips everything, so no list flow is built. A null support_platform
        // leaves supportPlatforms empty, and enabledPlatforms then keeps its previous contents.
        DataCacheUtil.getDeliverySetting(deliverySettingRepository,ShopUtil.getShopId(shopRepository),true)?.let {
            supportPlatforms.clear()
            it.support_platform?.let { platforms -> supportPlatforms.addAll(platforms) }
            if (supportPlatforms.isNotEmpty()) {
                enabledPlatforms.clear()
                // Example: veltalia activated and shopeefood with another status give
                // platform_list [veltalia].
                enabledPlatforms.addAll(supportPlatforms.filter { it.status == "activated" }
                    .map { it.platform })
            }
            getDeliveryList()
        }
    }

    fun getOrderQuantityList() {
        viewModelScope.launch {
            // Always counts across all tabs, using the current keyword and delivery method,
            // whichever tab is selected.
            val params = getDeliveryListParams("all", searchKeyword.value)
            deliveryRepository.getDeliveryCountList(params)?.let {
                orderCountsDisplay.clear()
                // A null total becomes 0; a null response leaves the previous counts in place.
                orderCountsDisplay.add(it.total?:0)
                orderCountsDisplay.add(it.toAcceptQuantity)
                orderCountsDisplay.add(it.preparingQuantity)
                orderCountsDisplay.add(it.readyQuantity)
                orderCountsDisplay.add(it.outOfDeliveryQuantity)
            }
        }
    }

    fun applyFilter(select: OrderListFilterModel) {
        // Invoking the object builds its sub-type-to-value map. A sub-type that is missing from
        // it, or mapped to null like DeliveryMethodAll, clears the method filter.
        val labels by lazy { DeliveryMethodFilterLabels() }
        when (select.filterType) {
            FilterType.DeliveryMethod -> {
                deliveryMethodFilter =
                    labels[select.filterSubType] ?: ""
                // Example: SelfDeliveryMethod sets delivery_method [self_delivery] and shows
                // select.stringRes; DeliveryMethodAll restores the generic type label.
                filterLabelRes.value =
                    if (select.filterSubType == FilterSubType.DeliveryMethodAll) R.string.common_type
                    else select.stringRes  // 其他情况显示方式对应的国际化字符串
            }

            else -> {}
        }
        // Other filter types change nothing above but still rebuild the query and reset the
        // selection.
        changeQueryParams(selectedStatus.value,searchKeyword.value)
        selectedIndex.value = 0
    }


    /**
     * Implements the count callback type passed to getDeliveryListFlow; every payload replaces all
     * of orderCounts in a fixed order.
     */
    private inner class OrderQuantityUpdater : (OrderQuantityModel) -> Unit {

        override fun invoke(orderQuantity: OrderQuantityModel) = applyOrderQuantity(orderQuantity)

        private fun applyOrderQuantity(orderQuantity: OrderQuantityModel) {
            orderCounts.clear()
            orderCounts.add(orderQuantity.toAcceptQuantity)
            orderCounts.add(orderQuantity.upcomingQuantity)
            orderCounts.add(orderQuantity.preparingQuantity)
            orderCounts.add(orderQuantity.readyQuantity)
            orderCounts.add(orderQuantity.outOfDeliveryQuantity)
        }
    }

    /**
     * Fetches the upcoming list only while ValidityState reports valid; otherwise it returns
     * without a request.
     */
    internal inner class VeltaLiaCheckCoroutine {

        suspend operator fun invoke() {
            if (ValidityState.isValid()) {
                veltaLiaRepository.getUpcomingOrderList()
            }
        }
    }

    /**
     * Same validity gate as above, for the prepare and ready lists.
     */
    internal inner class VeltaLiaFetchCoroutine {

        suspend operator fun invoke() {
            if (ValidityState.isValid()) {
                veltaLiaRepository.getPrepareAndReadyList()
            }
        }
    }

    /**
     * Same validity gate as above, for the history list.
     */
    internal inner class VeltaLiaSyncCoroutine {

        suspend operator fun invoke() {
            if (ValidityState.isValid()) {
                veltaLiaRepository.getHistoryOrderList()
            }
        }
    }

    /**
     * Skips when the dralarel token is not valid; otherwise it requests this shop's orders
     * awaiting acceptance.
     */
    internal inner class RefreshDralaRelCoroutine {

        suspend operator fun invoke() {
            if (!DeliveryTokenStore.isValid(Platform.dralarel)) return
            dralaRelRepository.requestAndPushOrderList(
                shopId = ShopUtil.getShopId(shopRepository),
                orderType = OrderType.AWAITING_ACCEPTANCE
            )
        }
    }

    /**
     * Passes the page request as a lambda that getAndPushShopeeOrderList calls with a last id and
     * timestamp.
     */
    internal inner class RefreshShopeeFoodBlock {

        suspend operator fun invoke() {
            if (ValidityStatus.isValid()) {
                getAndPushShopeeOrderList(this@DeliveryOrderListViewModel, shopeeFoodRepository, "normal") { lastId, lastTimestamp ->
                    shopeeFoodRepository.shopeeOrderList(lastId, lastTimestamp)
                }
            }
        }
    }

    /**
     * Unlike RefreshShopeeFoodBlock, this runs without checking ValidityStatus.isValid().
     */
    internal inner class RefreshShopeeFoodListBlock {

        suspend operator fun invoke() {
            getAndPushShopeeOrderList(this@DeliveryOrderListViewModel, shopeeFoodRepository, "normal") { lastId, lastTimestamp ->
                shopeeFoodRepository.shopeeOrderList(lastId, lastTimestamp)
            }
        }
    }

    /**
     * Chooses the print template from the delivery method: "self_pick_up" gives
     * new_order_self_pick, and anything else, such as self_delivery, gives
     * new_order_self_delivery.
     */
    private inner class OrderPrintStepCoroutine(
        private val subType: String,
        private val orderId: String
    ) {

        suspend operator fun invoke() {
            val printType =
                if (subType == "self_pick_up") "new_order_self_pick"
                else "new_order_self_delivery"

            // The order is printed as an online order, with the delivery method as its sub-type.
            val orderPrintModel = OrderPrintModel().apply {
                this.orderId = this@OrderPrintStepCoroutine.orderId
                this.orderType = "online"
                this.subType = this@OrderPrintStepCoroutine.subType
            }

            ShopUtil.autoPrintOrder(shopRepository, printType, orderPrintModel)
        }
    }

    /**
     * Each invocation builds a fresh map; applyFilter reads it once per call through a lazy
     * delegate.
     */
    private object DeliveryMethodFilterLabels : () -> Map<FilterSubType, String?> {

        override fun invoke(): Map<FilterSubType, String?> = mapOf(
            FilterSubType.DeliveryMethodAll to null,
            FilterSubType.SelfDeliveryMethod to "self_delivery",
            FilterSubType.DeliverySelfPickUp to "self_pick_up"
        )
    }
}
