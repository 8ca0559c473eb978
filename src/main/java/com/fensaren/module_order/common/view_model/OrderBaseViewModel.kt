/*
 * Holds the state and actions that the order-taking screens share: the dish catalogue and its
 * filters, the modifier (option and needing) panels, the cart with its per-seat grouping and
 * per-dish counts, and a bar tab's card pre-authorisation. Catalogue data flows from the
 * repositories through getDishesInfoList into allDishes, then filterDishes narrows it by category
 * and stock status into filteredDishes, and searchDish narrows it by keyword into visibleDishes.
 * The dish dialog works on selectedCartModel while editingCartModel points at the cart line being
 * changed, and updateCartItem writes the dialog back into cartList. Cart changes are followed by
 * rebuildSeatCartMap and refreshScreen2, which republish the cart to the customer display.
 * Subclasses extend initPage, syncOrderInfo, updateCheckoutState, clearCart and removeCartItem.
 */
package com.fensaren.module_order.common.view_model

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.customer.state.CustomerState
import app.customer.CustomerFormState
import app.customer.InputState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.print2.DataCacheUtil
import app.order.view2.OpenPriceInputModel
import checkout.state.OrderCheckoutState
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.bar_tab.exception.BarTabAlreadyHasOrderException
import com.fensaren.data.bar_tab.exception.BarTabExistException
import com.fensaren.data.bar_tab.model.BarTabSettingModel
import com.fensaren.data.bar_tab.repository.BarTabRepository
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.dish.exception.OutOfStockErrorException
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.DishUpdateStockModel
import com.fensaren.data.dish.repository.DishRepository
import com.fensaren.data.order.exception.OrderDishesInvalidException
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.PreAuthListItemModel
import com.fensaren.data.order.model.detail_v2.ext.getBarTabPreAuthAmount
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.data.pay.pax_si.exception.PaxAbortedException
import com.fensaren.data.pay.pax_si.exception.PaxInsufficientFundUserDeclineException
import com.fensaren.data.shop.constant.DishRequestSourceType
import com.fensaren.data.shop.model.DeliveryPlatformModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.module_order.common.model.OrderInfoState
import com.fensaren.data.shop.model.ReceiptPrintSetting
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.modifierDddOnsNeedingList
import com.fensaren.export_db.entity.modifierDddOnsOptionList
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.bar_tab.model.PreAuthResultDialogDataModel
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.BarTabAfterIncreasePreAuthOperationModel
import com.fensaren.module_order.common.model.ExtraOptions
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.ShopCartProductModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.model.getTempShopCartModel
import com.fensaren.project_common.net.CommonApiException
import event.AppEventHub
import app.expiration.ExpiredConfigRepository
import ext.orFalse
import com.fensaren.module_common.ext.emitLogged
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.calculator.keyboard.CalculatorInputController
import calrira.pay.PaxSiPayManager
import app.cache2.AppCache
import com.google.accompanist.swiperefresh.SwipeRefreshState
import app.scale.ScaleState
import app.address.state.AddressFormState
import app.format.TimezoneDateManager
import user.UserRepository
import app.common.util.DecimalParser
import app.common.util.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.TimeFormatUtil
import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil
import app.events.AppWebSocketManager

/**
 * Base view model for the order screens; it is also a lifecycle observer, and every asynchronous
 * step runs in viewModelScope.
 */
abstract class OrderBaseViewModel(
    private val shopRepository: ShopRepository,
    private val dishRepository: DishRepository,
    private val barTabRepository: BarTabRepository,
    private val userRepository: UserRepository,
    private val checkoutRepository: CheckoutRepository
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * Categories of the last catalogue load; each carries its own dishes_list, which filterDishes
     * reads when a category is selected.
     */
    val categoryList = mutableStateListOf<NewDishCategoryEntity>()
    var isProcessing by mutableStateOf(false)
    /**
     * Drives the swipe-to-refresh indicator; getDishList turns it off once a load is applied.
     */
    var pageState = SwipeRefreshState(false)
        private set
    var isBusy by mutableStateOf(false)
    /**
     * False while a catalogue load is in flight and true once getDishList has applied its result.
     */
    var isDishLoading: MutableState<Boolean> = mutableStateOf(false)
        private set
    /**
     * An empty id means no category is selected, so filterDishes shows dishes of every category.
     */
    val selectedCategoryId = mutableStateOf("")
    /**
     * Catalogue after the category and stock-status filters; searchDish narrows it further into
     * visibleDishes.
     */
    var filteredDishes: MutableList<DishModelEntity> = mutableListOf()
        private set
    var allDishes: MutableList<DishModelEntity> = mutableListOf()
        private set
    var visibleDishes = mutableStateListOf<DishModelEntity>()
        private set

    // 0: extra option tab, otherwise extra needing tab
    val extraTabIndex = mutableStateOf(0)
    /**
     * Shop-wide option groups from getExtraOptions, kept in the order they arrived.
     */
    var extraOptionList = mutableStateListOf<ExtraModel>()
        private set
    /**
     * Values of each option group, keyed by group id.
     */
    val extraOptionValues = mutableStateMapOf<String, List<ExtraNeedingValue>>()
    /**
     * Maps the flat row index of each option group's header to the group id; each group takes one
     * header row plus one row per value, so groups of 3, 2 and 4 values start at 0, 4 and 7.
     */
    private val optionIndexMap = mutableMapOf<Int, String>()
    var extraNeedingList = mutableStateListOf<ExtraModel>()
        private set
    val extraNeedingValues = mutableStateMapOf<String, List<ExtraNeedingValue>>()
    /**
     * Same flat-index layout as optionIndexMap, built for the needing groups.
     */
    private val needingIndexMap = mutableMapOf<Int, String>()
    val currentOptionId = mutableStateOf("")
    val currentNeedingId = mutableStateOf("")
    val searchKeyword = mutableStateOf("")
    private var extraOptionGroups: MutableMap<String, SnapshotStateList<ExtraOptions>> = mutableMapOf()
    var orderNote = mutableStateOf("")
        private set
    var isSelectingExtra = mutableStateOf(false)
        private set

    // sale count per dish id
    val dishCountMap = mutableStateMapOf<String, Int>()

    // cart item that is being edited, null when a new item is added
    private val tempCartModel = mutableStateOf<ShopCartModel?>(null)
    var cartList = mutableStateListOf<ShopCartModel>()
        private set
    /**
     * Cart lines grouped by seat number as a string; lines without a seat sit under the empty key.
     * Only rebuildSeatCartMap fills it.
     */
    val cartSeatMap: SnapshotStateMap<String, MutableList<ShopCartModel>> by lazy { mutableStateMapOf() }
    /**
     * Number of seats in seat mode; where it is read, null counts as one seat.
     */
    val maxSeat = mutableStateOf<Int?>(null)
    val isCartCleared = mutableStateOf(false)
    val isPriceDialogShown = mutableStateOf(false)
    val isSkuDialogShown = mutableStateOf(false)
    val addCustomerEnabled = mutableStateOf(false)
    var loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
        private set
    val isPinned = mutableStateOf(false)
    val isShopCartReady = mutableStateOf(false)
    val isPricing = mutableStateOf(false)
    val gotoSearch = mutableStateOf(false)
    val showFailedDishesDialog = mutableStateOf(false)
    val failedDishes = mutableListOf<FailedDishesItems>()
    var dishSetting: DishSettingModel? = null
    /**
     * The working line the dish dialog edits; updateCartItem clears it when the dialog is applied.
     */
    var selectedCartModel: ShopCartModel? by mutableStateOf(null)
    var saleNumText = mutableStateOf("")
        private set
    val hasPrintedBill = mutableStateOf(false)
    /**
     * Starts at -1 until the first total is computed.
     */
    val totalPrice = mutableStateOf(-1L)
    private val openPriceText = mutableStateOf("")
    val searchText = mutableStateOf<String?>(null)
    /**
     * Reused as the shop-version banner state: getShopVersion writes the shop name, version name,
     * days left and the two expiry flags into its fields.
     */
    var shopVersionState = AddressFormState()
        private set
    val filterEnabled = mutableStateOf(false)
    /**
     * Set by the order screens and not read here.
     */
    var pendingShopCartModel: ShopCartModel? = null
    val attrText = mutableStateOf("")
    val seatModeEnabled = mutableStateOf(false)
    val currentSeat = mutableStateOf<Int?>(null)
    val checkoutState = OrderCheckoutState()
    val addCustomerState = mutableStateOf(true)
    /**
     * The customer panel's state that CRMViewModel.checkPermission takes: its selectedIndex picks
     * the CRM event channel (1: the order activity's plain names, else the "_2" names the order
     * fragment on the main screen listens to).
     */
    val customerStateHolder = CustomerState()
    /**
     * Mirrors the operate setting's order_extra_option_modifier flag, loaded in updatePermission.
     */
    val extraOptionModifierEnabled = mutableStateOf(false)
    var orderDetail = mutableStateOf<OrderDetailModel?>(null)
        private set
    var barTabSetting = mutableStateOf<BarTabSettingModel?>(null)
        private set
    var isRefreshing = mutableStateOf(false)
        private set
    var showIncreasePreAuthDialog = mutableStateOf(false)
        private set
    var orderDetailLoading = mutableStateOf(false)
        private set
    var showBarTabPanel = mutableStateOf(false)
        private set
    /**
     * Set by the order screens and not read here.
     */
    var barTabPreAuthOperation: BarTabAfterIncreasePreAuthOperationModel? = null
    /**
     * Action that repeats the interrupted cart change; the public checkBarTabOrderPreAuth sets it
     * before checking whether the pre-auth still covers the cart.
     */
    var checkoutCallback: (() -> Unit)? = null
    val showPreAuthInputDialog = mutableStateOf(false)
    /** Shown when a bar tab's pre-authorised amount no longer covers the order at checkout. */
    val preAuthDialogVisible = mutableStateOf(false)
    /**
     * Set by the order screens and not read here.
     */
    val preAuthDialogDismissed = mutableStateOf(false)
    val showWaitingSwipeCardDialog = mutableStateOf(false)
    val preAuthResultDialog = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    /**
     * Card terminal client, created on first use by startPreAuth or
     * hidePreAuthWaitingSwipeCardDialog.
     */
    val paymentClient: PaxSiPayManager by lazy { PaxSiPayManager() }
    /**
     * Pre-authorised amount of a bar tab that has no loaded order detail; once a detail is loaded,
     * checkBarTabOrderPreAuth reads the amount from the detail.
     */
    var barTabPreAuthAmount = mutableStateOf(0L)
        private set
    /**
     * Bar tab of a new order; once an order detail is loaded, its bar_tab_id is used instead.
     */
    var barTabId: String? = null
    var customerName = mutableStateOf("")
        private set
    var barTabStatus = mutableStateOf<String?>(null)
        private set
    var preAuthList: MutableList<PreAuthListItemModel> = mutableListOf()
        private set
    val seatPickerVisible = mutableStateOf(false)
    val loadingText = mutableStateOf("")
    var creditEnabled = mutableStateOf(false)
        private set
    val seatEnabled = mutableStateOf(false)
    var barTabActionCallback: (() -> Unit)? = null
    val isSeatPicking = mutableStateOf(false)
    val isWaitingForSwipe = mutableStateOf(false)
    val increasePreAuthResultDialog = mutableStateOf<PreAuthResultDialogDataModel?>(null)
    val preAuthSwipeShown = mutableStateOf(false)
    val barTabExists = mutableStateOf(false)
    val barTabSearchText = mutableStateOf("")
    val tableOrder = mutableStateOf(false)
    val extraSelected = mutableStateOf(false)
    val needingSelected = mutableStateOf(false)
    var tableQrEnabled by mutableStateOf(false)
    var dishPriceShown by mutableStateOf(false)
    var calculator = mutableStateOf(OpenPriceInputModel())
        private set

    /**
     * While true, rebuildSeatCartMap leaves cartSeatMap untouched.
     */
    var isSeatDataLoading = false
    /**
     * Set when a stock update starts and cleared when it fails.
     */
    var isDishUpdating = false

    /**
     * Only the newest search runs; searchDish cancels the previous job.
     */
    private var searchJob: Job? = null

    // Combo editing: the combo product whose options are being chosen (product list dialog),
    // the scratch cart of a combo's nested pizza and the step its builder shows.
    private val selectProductState = mutableStateOf<ShopCartProductModel?>(null)
    val selectProduct: ShopCartProductModel?
        get() = selectProductState.value
    private val comboModifierEditorState = mutableStateOf<ShopCartProductModel?>(null)
    val comboModifierEditorProduct: ShopCartProductModel?
        get() = comboModifierEditorState.value
    private val scratchPizzaCartState = mutableStateOf<ShopCartModel?>(null)
    val scratchPizzaCart: ShopCartModel?
        get() = scratchPizzaCartState.value
    private val comboEditorProductState = mutableStateOf<ShopCartProductModel?>(null)
    private val comboEditorCartState = mutableStateOf<ShopCartModel?>(null)
    private val comboEditorSnapshotState = mutableStateOf<ShopCartModel?>(null)
    private val comboPizzaEditorVisibleState = mutableStateOf(false)
    private val comboPizzaEditorStepIndexState = mutableIntStateOf(0)

    fun setSelectProduct(product: ShopCartProductModel?) {
        selectProductState.value = product
    }

    fun setScratchPizzaCart(cart: ShopCartModel?) {
        scratchPizzaCartState.value = cart
    }

    fun showComboProductEditor(product: ShopCartProductModel) {
        selectProductState.value = product
    }

    fun showComboModifierEditor(product: ShopCartProductModel?) {
        comboModifierEditorState.value = product
    }

    fun comboEditorProduct(): ShopCartProductModel? = comboEditorProductState.value

    fun setComboEditorProduct(product: ShopCartProductModel?) {
        comboEditorProductState.value = product
    }

    fun comboEditorCart(): ShopCartModel? = comboEditorCartState.value

    fun setComboEditorCart(cart: ShopCartModel?) {
        comboEditorCartState.value = cart
    }

    fun comboEditorSnapshot(): ShopCartModel? = comboEditorSnapshotState.value

    fun setComboEditorSnapshot(snapshot: ShopCartModel?) {
        comboEditorSnapshotState.value = snapshot
    }

    fun isComboPizzaEditorVisible(): Boolean = comboPizzaEditorVisibleState.value

    fun setComboPizzaEditorVisible(visible: Boolean) {
        comboPizzaEditorVisibleState.value = visible
    }

    fun comboPizzaEditorStepIndex(): MutableIntState = comboPizzaEditorStepIndexState

    /**
     * The cart line the dish dialog was opened from, or null when the dialog adds a new line;
     * updateCartItem and calculateCartTotal use it to choose between editing and adding.
     */
    var editingCartModel: ShopCartModel?
        get() = tempCartModel.value
        set(value) {
            tempCartModel.value = value
        }

    /** The cart line the dish dialog works on (a new dish or the copy of a line being edited), null when none. */
    fun getCurrentCart(): ShopCartModel? = selectedCartModel

    // The order screens read the cart, seat, note and bar-tab state through these accessors.
    fun cartItems(): SnapshotStateList<ShopCartModel> = cartList

    fun orderBySeat(): MutableState<Boolean> = seatModeEnabled

    fun selectedSeat(): MutableState<Int?> = currentSeat

    fun orderRemark(): MutableState<String> = orderNote

    fun preAuthAmount(): MutableState<Long> = barTabPreAuthAmount

    fun barTabId(): String? = barTabId

    /** A bar tab is named by its customer's name. */
    fun barTabName(): MutableState<String> = customerName

    fun barTabStatus(): MutableState<String?> = barTabStatus

    fun preAuthList(): MutableList<PreAuthListItemModel> = preAuthList

    fun barTabSetting(): MutableState<BarTabSettingModel?> = barTabSetting

    // The delivery platform (or in-store / take-away) the order is taken for, the number of
    // diners and whether the authorization dialog is up.
    private val selectedPlatformState = mutableStateOf<DeliveryPlatformModel?>(null)
    private val peopleCountState = mutableStateOf(1)
    private val permissionDialogState = mutableStateOf(false)

    fun selectedPlatform(): MutableState<DeliveryPlatformModel?> = selectedPlatformState

    fun peopleCount(): MutableState<Int> = peopleCountState

    fun showPermissionDialog(): MutableState<Boolean> = permissionDialogState

    fun setPinned(pinned: Boolean) {
        isPinned.value = pinned
    }

    /**
     * Joins the names of the chosen values into one comma-separated label. It goes through the
     * dish's own option groups, then shop-wide option groups the dish lacks, then the dish's
     * needing groups, then the other needing groups. Each pair's first element is the index of the
     * value within its group. Choosing value 1 of a size group and value 0 of an ice group gives
     * "Large,No ice,", and the last comma is dropped.
     */
    fun getAttrText(
        shopCartModel: ShopCartModel,
        selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
        selectExtraNeedingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ): String {
        val attrText = StringBuilder()
        for (extra in shopCartModel.dishModel.modifierDddOnsOptionList()) {
            if (selectExtraOptionMap.containsKey(extra.id)) {
                for (pair in selectExtraOptionMap[extra.id]!!) {
                    attrText.append(extra.values!![pair.first].name)
                    attrText.append(",")
                }
            }
        }
        // Shop-wide option groups that are not part of this dish's own list, so that no group is
        // named twice.
        val otherOption = extraOptionList.filter { extraModel ->
            shopCartModel.dishModel.modifierDddOnsOptionList().none { it.id == extraModel.id }
        }
        for (extra in otherOption) {
            if (selectExtraOptionMap.containsKey(extra.id)) {
                for (pair in selectExtraOptionMap[extra.id]!!) {
                    attrText.append(extra.values!![pair.first].name)
                    attrText.append(",")
                }
            }
        }
        for (extra in shopCartModel.dishModel.modifierDddOnsNeedingList()) {
            if (selectExtraNeedingMap.containsKey(extra.id)) {
                for (pair in selectExtraNeedingMap[extra.id]!!) {
                    attrText.append(extra.values!![pair.first].name)
                    attrText.append(",")
                }
            }
        }
        val otherNeeding = extraNeedingList.filter { extraModel ->
            shopCartModel.dishModel.modifierDddOnsNeedingList().none { it.id == extraModel.id }
        }
        for (extra in otherNeeding) {
            if (selectExtraNeedingMap.containsKey(extra.id)) {
                for (pair in selectExtraNeedingMap[extra.id]!!) {
                    attrText.append(extra.values!![pair.first].name)
                    attrText.append(",")
                }
            }
        }
        // Nothing chosen gives an empty string; otherwise only the trailing comma is removed.
        return if (attrText.isBlank()) {
            ""
        } else {
            attrText.deleteCharAt(attrText.lastIndex).toString()
        }
    }

    /**
     * Both stock and validity failures show the failed-dishes dialog and reload the catalogue from
     * the network so that the menu shows current stock; any other error only shows a failure
     * toast.
     */
    fun handleOrderError(
        e: Throwable,
        confirmDish: List<FailedDishesItems>?
    ) {
        when (e) {
            is OrderDishesInvalidException -> {
                showFailedDishesDialog.value = true
                // An empty or null list keeps the failed dishes of the previous attempt.
                if (!confirmDish.isNullOrEmpty()) {
                    failedDishes.clear()
                    failedDishes.addAll(confirmDish)
                }
                forceUpdateDishDataFromNet()
            }

            is OrderDishesOutOfStockException -> {
                showFailedDishesDialog.value = true
                if (!confirmDish.isNullOrEmpty()) {
                    failedDishes.clear()
                    failedDishes.addAll(confirmDish)
                }
                forceUpdateDishDataFromNet()
            }

            else -> {
                ToastUtil.showFailureIcon(R.string.common_fail)
            }
        }
    }

    /**
     * Removes every cart line whose seat number is above maxSeat, such as a line on seat 6 after
     * the seat count drops to 4. The loop runs from the end so that removals do not shift the
     * indexes still to be visited. The seat number is parsed as an integer, so a non-numeric seat
     * throws.
     */
    fun removeOutOfRangeSeats() {
        for (i in cartList.size - 1 downTo 0) {
            val item = cartList[i]
            val seatNumber = cartList[i].seatNumber ?: ""
            if (seatNumber.isNotEmpty()) {
                if (Integer.parseInt(seatNumber) > (maxSeat.value ?: 1)) {
                    removeCartItem(item)
                    // rebuildSeatCartMap only empties existing lists, so the key of the dropped
                    // seat has to be removed here.
                    if (cartSeatMap.containsKey(seatNumber)) {
                        cartSeatMap.remove(seatNumber)
                    }
                }
            }
        }
    }

    /**
     * Updates the checkout state before emitting it, so that the display receives the current
     * cart, note and order header.
     */
    open fun refreshScreen2() {
        viewModelScope.launch {
            updateCheckoutState()
            // The main screen's customer display copies this state (Screen2EventCollector).
            AppEventHub.eventFlow.emitLogged(EventModel("main_event_refresh_screen2", checkoutState))
        }
    }

    private val orderInfoState = OrderInfoState()

    /** The order's header (table, type, meal number, ...) that syncOrderInfo keeps current. */
    fun orderInfo(): OrderInfoState = orderInfoState

    /** Copies this order's header into orderInfo; the order screens add their own fields. */
    open fun syncOrderInfo() {
        // Uses the bar tab's customer name as the order's bar-tab name.
        orderInfoState.setBarTabName(customerName.value)
    }

    /** The shop's receipt print setting, as its loaded full setting holds it. */
    fun receiptPrintSetting(): ReceiptPrintSetting? = ShopUtil.shopFullSetting?.receipt_print_setting

    /** Rebuilds the seat lists from the cart and passes the cart on to the customer display. */
    fun refreshCart() {
        rebuildSeatCartMap()
        refreshScreen2()
    }

    /** Whether the shop charges cards and cash at their own prices (dual pricing). */
    fun isDualPriceEnabled(): Boolean = ShopUtil.paymentConfiguration?.dual_price?.enable == true

    /** Recomputes the cart's total. */
    fun refreshPrice() {
        totalPrice.value = getTotalPrice()
    }

    /**
     * Starts a new order: empty cart and note, no bar tab, one guest on seat 1, nothing being
     * edited.
     */
    open fun resetState() {
        // Clears the cart first, which also empties dishCountMap and refreshes the customer
        // display.
        clearCart()
        orderNote.value = ""
        barTabId = null
        customerName.value = ""
        barTabStatus.value = null
        barTabPreAuthAmount.value = 0L
        preAuthList.clear()
        peopleCountState.value = 1
        currentSeat.value = 1
        selectedCartModel = null
        editingCartModel = null
        // Recomputed after clearCart, so the total of the now empty cart is 0.
        totalPrice.value = getTotalPrice()
    }

    /** A gift-card sale is sold on its own: it starts from an empty cart outside seat mode. */
    fun setupGiftCard() {
        clearCart()
        seatModeEnabled.value = false
        rebuildSeatCartMap()
    }

    /**
     * The shop's dish with this code: the one whose code is exactly [code], else the first whose
     * code starts with it; null when none.
     */
    suspend fun findDishByCode(code: String): DishModelEntity? {
        // An empty code is rejected first because every code starts with an empty string.
        if (code.isEmpty()) return null
        val dishes = dishRepository.queryDishesByShop(ShopUtil.getShopId(shopRepository))
        // An exact match wins over a prefix match; dishes with an empty code are never taken as
        // prefix matches.
        return dishes.firstOrNull { it.dishes_code == code }
            ?: dishes.firstOrNull { it.dishes_code.isNotEmpty() && it.dishes_code.startsWith(code) }
    }

    /**
     * Fills the version banner: the item that expires first decides the version name and days
     * left. The remaining milliseconds from the start of today are divided into whole days, so an
     * item expiring two and a half days from now shows 2. Status "expired" forces -1. A negative
     * remainder marks the version as expired, and when the days left are at or below the
     * configured left_expiration_days the second flag is raised too.
     */
    fun getShopVersion() {
        viewModelScope.launch {
            shopVersionState.isLoading.value = false
            shopVersionState.isDefault.value = false
            shopVersionState.city.value = ShopUtil.getShopName(shopRepository)
            val shopVersion = ShopUtil.loadShopVersion(shopRepository, true, null)
            if (shopVersion != null) {
                // minBy throws on an empty list; with no items the banner gets an empty name and a
                // negative day count.
                val versionItem = try {
                    shopVersion.items.minBy { it.expireAt }
                } catch (e: NoSuchElementException) {
                    null
                }
                val expirationTimestamp = versionItem?.expireAt?.toLong()
                var leftTime = (expirationTimestamp ?: 0L) - TimeFormatUtil.getTodayStartMillis()
                if (versionItem?.status == "expired") {
                    leftTime = -1L
                }
                shopVersionState.postcode.value = versionItem?.versionName ?: ""
                shopVersionState.addressId.value = leftTime / 86400000
                val expiredConfigModel = ExpiredConfigRepository.getExpiredConfigAt(2)
                if (leftTime < 0L) {
                    val leftExpirationDays = expiredConfigModel?.left_expiration_days ?: 0
                    shopVersionState.isDefault.value = true
                    if (shopVersionState.addressId.value <= leftExpirationDays) {
                        shopVersionState.isLoading.value = true
                    }
                }
            }
        }
    }

    /**
     * In seat mode, regroups the cart by seat number. Existing lists are emptied in place rather
     * than replaced, so their keys remain even when no line uses them. Seats 1 to maxSeat always
     * get a key. With maxSeat 3 and lines only on seat 2, the map ends with keys "2", "1" and "3".
     * Outside seat mode, or while seat data loads, the map is emptied.
     */
    fun rebuildSeatCartMap() {
        if (seatModeEnabled.value && !isSeatDataLoading) {
            cartSeatMap.entries.forEach { it.value.clear() }
            cartList.forEach { item ->
                val seatKey = item.seatNumber ?: ""
                if (cartSeatMap.containsKey(seatKey)) {
                    cartSeatMap[seatKey]?.add(item)
                } else {
                    cartSeatMap[seatKey] = mutableListOf(item)
                }
            }
            for (i in 0 until (maxSeat.value ?: 1)) {
                if (!cartSeatMap.containsKey((i + 1).toString())) {
                    cartSeatMap[(i + 1).toString()] = mutableListOf()
                }
            }
            // A selected seat beyond the new seat count falls back to seat 1.
            if ((currentSeat.value ?: 1) > (maxSeat.value ?: 1)) {
                currentSeat.value = 1
            }
        } else {
            cartSeatMap.clear()
        }
    }

    /**
     * Same label as getAttrText, built from the selection of selectedCartModel and written into
     * attrText. For a multi-spec dish the name of the chosen spec comes first, for example
     * "Large,Extra cheese". With no selected line attrText keeps its previous value.
     */
    fun updateAttrText() {
        val model = selectedCartModel
        if (model != null) {
            val dishModel = model.dishModel
            val builder = StringBuilder()
            // Only multi-spec dishes name their spec; the first selected SKU index picks it, and
            // an index outside sku_list adds the text "null".
            if (!dishModel.sku_list.isNullOrEmpty() && dishModel.spec_type != "single") {
                val index = model.selectSkuAttributes.getOrNull(0)
                if (index != null) {
                    val selectSpecModel = dishModel.sku_list!!.getOrNull(index)
                    builder.append(selectSpecModel?.spec?.name)
                    builder.append(",")
                }
            }
            for (extra in model.dishModel.modifierDddOnsOptionList()) {
                if (model.selectExtraOptionMap.containsKey(extra.id)) {
                    for (pair in model.selectExtraOptionMap[extra.id]!!) {
                        builder.append(extra.values!![pair.first].name)
                        builder.append(",")
                    }
                }
            }
            val otherOption = extraOptionList.filter { extraModel ->
                model.dishModel.modifierDddOnsOptionList().none { it.id == extraModel.id }
            }
            for (extra in otherOption) {
                if (model.selectExtraOptionMap.containsKey(extra.id)) {
                    for (pair in model.selectExtraOptionMap[extra.id]!!) {
                        builder.append(extra.values!![pair.first].name)
                        builder.append(",")
                    }
                }
            }
            for (extra in model.dishModel.modifierDddOnsNeedingList()) {
                if (model.selectExtraNeedingMap.containsKey(extra.id)) {
                    for (pair in model.selectExtraNeedingMap[extra.id]!!) {
                        builder.append(extra.values!![pair.first].name)
                        builder.append(",")
                    }
                }
            }
            val otherNeeding = extraNeedingList.filter { extraModel ->
                model.dishModel.modifierDddOnsNeedingList().none { it.id == extraModel.id }
            }
            for (extra in otherNeeding) {
                if (model.selectExtraNeedingMap.containsKey(extra.id)) {
                    for (pair in model.selectExtraNeedingMap[extra.id]!!) {
                        builder.append(extra.values!![pair.first].name)
                        builder.append(",")
                    }
                }
            }
            attrText.value =
                if (builder.isBlank()) "" else builder.deleteCharAt(builder.lastIndex).toString()
        }
    }

    /**
     * Removes one cart line and lowers the dish's count by the line's quantity. With a count of 5
     * and a line of 2 the count becomes 3. A dish missing from the map falls back to the line's
     * own quantity, giving 0. A line of quantity 0 lowers the count by 1. The seat map and the
     * customer display are refreshed afterwards.
     */
    open fun removeCartItem(shopCartModel: ShopCartModel) {
        val dishId = shopCartModel.dishModel.id
        if (shopCartModel.saleNum.value != 0) {
            dishCountMap[dishId] = (dishCountMap[dishId]
                ?: shopCartModel.saleNum.value) - shopCartModel.saleNum.value
        } else {
            dishCountMap[dishId] = (dishCountMap[dishId] ?: shopCartModel.saleNum.value) - 1
        }
        cartList.remove(shopCartModel)
        rebuildSeatCartMap()
        refreshScreen2()
    }

    /**
     * Renames a bar tab on the server. On success the caller's callback runs and the order list is
     * asked to reload. A name clash raises barTabExists; an API error with a message shows that
     * message, and any other failure shows the generic failure text.
     */
    fun renameBarTab(barTabId: String, barTabName: String, onRenameSuccess: () -> Unit) {
        viewModelScope.launch {
            val result = barTabRepository.renameBarTab(
                ShopUtil.getShopId(shopRepository),
                barTabId,
                barTabName
            )
            result.onSuccess {
                ToastUtil.showSuccess()
                onRenameSuccess()
                AppEventHub.eventFlow.emit(EventModel("main_event_refresh_order"))
            }
            result.onFailure { error ->
                if (error is BarTabExistException) {
                    barTabExists.value = true
                } else if (error is CommonApiException && !(error.msg.isNullOrBlank())) {
                    AppEventHub.showToast(error.msg!!)
                } else {
                    AppEventHub.showToast(StringUtils.getString(R.string.common_fail))
                }
            }
        }
    }

    /**
     * Applies the dish dialog. When a line is being edited, its fields are overwritten in place,
     * so the same object stays in cartList and the seat lists. Otherwise the working line is
     * appended, placed on the current seat in seat mode, and sent to the customer display. A
     * quantity of 0 or less discards the dialog without changing the cart. In every case the
     * selection is cleared and the seat map rebuilt.
     */
    fun updateCartItem() {
        val model = selectedCartModel
        if (model != null && model.saleNum.value > 0) {
            if (editingCartModel != null) {
                val original = editingCartModel
                if (original != null) {
                    // Adjusts the count by the change in quantity: a count of 5 with the line
                    // going from 2 to 3 becomes 6.
                    dishCountMap[model.dishModel.id] =
                        (dishCountMap[model.dishModel.id] ?: 0) - original.saleNum.value + model.saleNum.value
                    original.saleNum.value = model.saleNum.value
                    original.selectExtraOptionMap.clear()
                    original.selectExtraOptionMap.putAll(model.selectExtraOptionMap)
                    original.otherExtraOptionList.clear()
                    // Records the shop-wide option groups that are not part of the dish but now
                    // have at least one chosen value.
                    val otherOption = extraOptionList.filter { extraModel ->
                        val list = model.dishModel.modifierDddOnsOptionList()
                        list.find {
                            it.id == extraModel.id
                        } == null
                    }.filter {
                        model.selectExtraOptionMap.containsKey(it.id) && (model.selectExtraOptionMap[it.id]?.isNotEmpty()).orFalse()
                    }
                    original.otherExtraOptionList.addAll(otherOption)
                    original.selectExtraNeedingMap.clear()
                    original.selectExtraNeedingMap.putAll(model.selectExtraNeedingMap)
                    original.otherExtraNeedingList.clear()
                    val otherNeedingList = extraNeedingList.filter { extraModel ->
                        val list = model.dishModel.modifierDddOnsNeedingList()
                        list.find {
                            it.id == extraModel.id
                        } == null
                    }.filter {
                        model.selectExtraNeedingMap.containsKey(it.id) && (model.selectExtraNeedingMap[it.id]?.isNotEmpty()).orFalse()
                    }
                    original.otherExtraNeedingList.addAll(otherNeedingList)
                    original.selectSkuAttributes.clear()
                    model.selectSkuAttributes.forEach {
                        original.selectSkuAttributes.add(it)
                    }
                    original.openPrice = model.openPrice
                    original.openPriceBase.value = model.openPriceBase.value
                    original.openPriceCash.value = model.openPriceCash.value
                    original.openPriceCard.value = model.openPriceCard.value
                    original.weight = model.weight
                    original.isTakeAway = model.isTakeAway
                    original.remark = model.remark
                }
            } else {
                // A new line adds its whole quantity to the dish's count.
                dishCountMap[model.dishModel.id] =
                    (dishCountMap[model.dishModel.id] ?: 0) + model.saleNum.value
                cartList.add(model)
                if (seatModeEnabled.value) {
                    model.seatNumber = currentSeat.value.toString()
                }
                refreshScreen2()
            }
        }
        selectedCartModel = null
        saleNumText.value = ""
        rebuildSeatCartMap()
    }

    /** The modifier panel opens on its first option and needing groups again. */
    fun resetModifierSelection() {
        currentOptionId.value = extraOptionList.firstOrNull()?.id ?: ""
        currentNeedingId.value = extraNeedingList.firstOrNull()?.id ?: ""
    }

    /**
     * Keeps the modifier panel's highlighted group in step with the row index scrolled to, using
     * the offsets that getExtraOptions stored.
     */
    fun updateSelectedCategory(index: Int) {
        // Walks the offset map in insertion order and selects the last group whose offset is at
        // or before index. When every offset is at or before index, the last group stays selected.
        if (extraTabIndex.value == 0) {
            for (entry in optionIndexMap.entries) {
                if (entry.key > index) break
                currentOptionId.value = entry.value
            }
            return
        }
        for (entry in needingIndexMap.entries) {
            if (entry.key > index) break
            currentNeedingId.value = entry.value
        }
    }

    /**
     * Rebuilds visibleDishes from filteredDishes. The trimmed keyword matches the dish name or the
     * dish code as a substring, ignoring case, and a blank keyword keeps every dish. The list is
     * then sorted by name, by descending sales for "sales", or left in catalogue order for any
     * other value.
     */
    fun searchDish(keyword: String) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            visibleDishes.clear()
            if (keyword.trim().isBlank()) {
                visibleDishes.addAll(filteredDishes)
            } else {
                val filterResult = filteredDishes.filter { dish ->
                    val nameMatched = dish.name.contains(keyword.trim(), ignoreCase = true)
                    val codeMatched = dish.dishes_code.contains(keyword.trim(), ignoreCase = true)
                    nameMatched || codeMatched
                }
                visibleDishes.addAll(filterResult)
            }
            when (dishSetting?.sort) {
                "name" -> visibleDishes.sortBy { it.name }
                "sales" -> visibleDishes.sortByDescending { it.sales_quantity }
                "default" -> Unit
            }
        }
    }

    fun selectCategory(categoryId: String) {
        selectedCategoryId.value = categoryId
        filterDishes()
    }

    /**
     * Replaces the category list; if the selected category no longer exists, the selection is
     * cleared so that all categories show.
     */
    private fun getDishCategoryList(list: List<NewDishCategoryEntity>) {
        viewModelScope.launch {
            categoryList.clear()
            categoryList.addAll(list)
            if (categoryList.none { it.category_id == selectedCategoryId.value }) {
                clearSelectedCategory()
            }
        }
    }

    /**
     * Loads the display setting (sort, sale-status filter, price display) in its own coroutine,
     * which runs independently of the callers that read dishSetting.
     */
    private fun getDishDisplaySetting() {
        viewModelScope.launch {
            dishSetting = DataCacheUtil.getDishDisplaySetting(
                dishRepository,
                ShopUtil.getShopId(shopRepository)
            )
        }
    }

    /**
     * Applies a loaded dish list. A non-empty list goes through filterDishes, which also reapplies
     * the search, while an empty list empties all three dish lists. In both cases the loading,
     * refresh and busy flags end.
     */
    private fun getDishList(dishList: List<DishModelEntity>) {
        viewModelScope.launch {
            isDishLoading.value = false
            if (dishList.isEmpty()) {
                allDishes.clear()
                filteredDishes.clear()
                visibleDishes.clear()
            } else {
                allDishes.clear()
                allDishes.addAll(dishList)
                filterDishes()
            }
            isDishLoading.value = true
            pageState.isRefreshing = false
            isBusy = false
        }
    }

    /**
     * Sum of every line's price, at card prices by default and at cash prices when isCardPrice is
     * false.
     */
    fun List<ShopCartModel>.getTotalPrice(isCardPrice: Boolean = true): Long {
        var total = 0L
        for (item in this) {
            total += item.getItemPrice(isCardPrice)
        }
        return total
    }

    fun getTotalPrice(isCardPrice: Boolean = true): Long {
        return cartList.getTotalPrice(isCardPrice)
    }

    /**
     * Loads categories and dishes from the repository in the requested source order. When no
     * display setting is held yet, it is read from the JSON cached under the key that
     * updateDishDisplaySetting writes; invalid JSON leaves the setting null. A "sales" sort asks
     * the repository for sales-ordered data. getShopVersion is started outside the coroutine, so
     * it runs alongside the load.
     */
    fun getDishesInfoList(
        dishRequestSourceType: DishRequestSourceType = DishRequestSourceType.DbThenNet,
        forceUpdate: Boolean = true,
    ) {
        viewModelScope.launch {
            isDishLoading.value = false
            if (dishSetting == null) {
                var setting = dishSetting
                val json = AppCache.getString(
                    Utils.getApp(),
                    "preference_key_dishes_filter_status",
                    ""
                )
                if (!StringUtils.isEmpty(json)) {
                    try {
                        setting = GsonUtils.fromJson(json, DishSettingModel::class.java)
                    } catch (_: Exception) {
                        // keep the current setting when the cached json is invalid
                    }
                }
                dishSetting = setting
            }
            val category = dishRepository.getDishesAndCategories(
                ShopUtil.getShopId(shopRepository),
                dishSetting?.sort == "sales",
                dishRequestSourceType,
                forceUpdate
            )
            getDishCategoryList(category.first)
            getDishList(category.second)
        }
        getShopVersion()
    }

    /**
     * Writes the dialog's selections into the cart line. Groups the line already has keep their
     * list object, which is emptied and refilled, while new groups store the given list itself.
     * Afterwards the lists of chosen groups that are not part of the dish are rebuilt, and the
     * label of selectedCartModel is refreshed.
     */
    fun restoreExtraSelection(
        shopCartModel: ShopCartModel,
        selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
        selectExtraNeedingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ) {
        selectExtraOptionMap.forEach {
            if (shopCartModel.selectExtraOptionMap[it.key] != null) {
                shopCartModel.selectExtraOptionMap[it.key]?.clear()
                it.value?.let { selections -> shopCartModel.selectExtraOptionMap[it.key]?.addAll(selections) }
            } else {
                shopCartModel.selectExtraOptionMap[it.key] = it.value
            }
        }
        shopCartModel.otherExtraOptionList.clear()
        // A dish without an extra_option_list treats every shop-wide option group as foreign to
        // it.
        val otherOption = extraOptionList.filter { extraModel ->
            val list = shopCartModel.dishModel.extra_option_list
            list == null || list.none {
                it.id == extraModel.id
            }
        }.filter {
            shopCartModel.selectExtraOptionMap.containsKey(it.id) && (shopCartModel.selectExtraOptionMap[it.id]?.isNotEmpty()).orFalse()
        }
        shopCartModel.otherExtraOptionList.addAll(otherOption)
        selectExtraNeedingMap.forEach {
            if (shopCartModel.selectExtraNeedingMap[it.key] != null) {
                shopCartModel.selectExtraNeedingMap[it.key]?.clear()
                it.value?.let { selections -> shopCartModel.selectExtraNeedingMap[it.key]?.addAll(selections) }
            } else {
                shopCartModel.selectExtraNeedingMap[it.key] = it.value
            }
        }
        shopCartModel.otherExtraNeedingList.clear()
        val otherNeeding = extraNeedingList.filter { extraModel ->
            val list = shopCartModel.dishModel.modifierDddOnsNeedingList()
            list.find {
                it.id == extraModel.id
            } == null
        }.filter {
            shopCartModel.selectExtraNeedingMap.containsKey(it.id) && (shopCartModel.selectExtraNeedingMap[it.id]?.isNotEmpty()).orFalse()
        }
        shopCartModel.otherExtraNeedingList.addAll(otherNeeding)
        updateAttrText()
    }

    fun gotoSearchOrder() {
        viewModelScope.launch {
            gotoSearch.value = true
        }
    }

    /**
     * Opens the dialog for an existing cart line: the working copy becomes selectedCartModel and
     * the original becomes editingCartModel, so that updateCartItem later edits the original in
     * place. A single-spec dish that is not weighed, has no modifiers and no open price gets only
     * the quantity dialog. Any other dish gets the price dialog, primed with the line's open price
     * when it is numeric, or else with the sale price of its selected SKU, which is the first SKU
     * when none is selected.
     */
    fun showDishDialog(shopCartModel: ShopCartModel) {
        viewModelScope.launch {
            selectedCartModel = shopCartModel.getTempShopCartModel()
            saleNumText.value = selectedCartModel?.saleNum?.value.toString()
            editingCartModel = shopCartModel
            val dishModel = shopCartModel.dishModel
            val isSingleWithoutExtras = dishModel.spec_type == "single"
                    && !dishModel.is_weight_dishes.orFalse()
                    && dishModel.extra_option_list.isNullOrEmpty()
                    && dishModel.extra_needing_list.isNullOrEmpty()
                    && !dishModel.is_open_price.orFalse()
            if (isSingleWithoutExtras) {
                isSkuDialogShown.value = true
            } else {
                var totalPrice = 0L
                if (selectedCartModel!!.openPrice.value.isNotBlank()) {
                    val openPrice = selectedCartModel!!.openPrice.value.toLongOrNull()
                    if (openPrice != null) {
                        totalPrice = openPrice
                    }
                } else {
                    val skuList = shopCartModel.dishModel.sku_list
                    if (skuList != null) {
                        val index = shopCartModel.selectSkuAttributes.getOrNull(0) ?: 0
                        val skuModel = skuList[index]
                        if (skuModel != null) {
                            totalPrice = skuModel.getSalePrice()
                        }
                    }
                }
                updateCalculator(totalPrice)
                isPriceDialogShown.value = true
            }
        }
    }

    /**
     * Reverse lookup of a group's flat row index on the active tab; an unknown id gives 0, the
     * first row.
     */
    fun getExtraIndex(modelId: String): Int {
        if (extraTabIndex.value == 0) {
            for (entry in optionIndexMap.entries) {
                if (entry.value == modelId) {
                    return entry.key
                }
            }
            return 0
        }
        for (entry in needingIndexMap.entries) {
            if (entry.value == modelId) {
                return entry.key
            }
        }
        return 0
    }

    fun hideLoading() {
        loadingText.value = ""
    }

    fun showLoading(text: String) {
        loadingText.value = text
    }

    /**
     * Closes the waiting dialog and cancels any pending terminal request.
     */
    fun hidePreAuthWaitingSwipeCardDialog() {
        viewModelScope.launch {
            showWaitingSwipeCardDialog.value = false
            paymentClient.cancel()
        }
    }

    /**
     * Pre-authorises amount on the card terminal for the current bar tab. The terminal settings
     * come from the shop. If none are configured, a toast is shown and the flow stops. An approved
     * card is then recorded with the server as an "auth" operation, and a result dialog is shown
     * whose confirm button either continues through onPreAuthSuccess or retries the whole flow.
     * srcEvent only changes how a declined card is reported.
     */
    fun startPreAuth(
        context: Context,
        amount: Long,
        srcEvent: String,
        onPreAuthSuccess: () -> Unit,
    ) {
        viewModelScope.launch {
            showPreAuthInputDialog.value = false
            showWaitingSwipeCardDialog.value = true
            val terminalConfig = shopRepository.getPaymentTerminalConfig()
            if (terminalConfig == null) {
                ToastUtil.showPlainRes(R.string.payment_terminal_no_terminal)
                showWaitingSwipeCardDialog.value = false
                return@launch
            }
            paymentClient.configureLog(context.externalCacheDir?.path ?: "")
            paymentClient.setTcpSetting(terminalConfig.ip, terminalConfig.port)
            val terminalName = terminalConfig.name
            // A loaded order detail supplies the bar tab id; a new order uses this view model's
            // own barTabId.
            val barTabId = if (orderDetail.value == null) {
                this@OrderBaseViewModel.barTabId ?: ""
            } else {
                orderDetail.value?.bar_tab_id ?: ""
            }
            val result = paymentClient.authorization(context, amount.toString())
            result.onSuccess { data ->
                showWaitingSwipeCardDialog.value = false
                showLoading(context.getString(R.string.common_loading))
                // The terminal's transaction time is read as yyyyMMddHHmmss; a result of zero or
                // less is dropped, and the current time is sent instead.
                val transactionMillis =
                    TimezoneDateManager.stringToMillis(data.transactionTime, "yyyyMMddHHmmss").takeIf { it > 0 }
                val order = barTabRepository.barTabPreAuthOperate(
                    ShopUtil.getShopId(shopRepository),
                    barTabId,
                    data.globalUid,
                    data.hostReferenceNumber,
                    "auth",
                    amount,
                    cardNumber = data.cardNo,
                    cardType = data.cardType,
                    deviceId = data.deviceSn,
                    deviceName = terminalName,
                    edcType = data.edcType,
                    authCode = data.authCode,
                    entryMethod = data.entryMethod,
                    transactionTime = transactionMillis ?: System.currentTimeMillis(),
                )
                order.onSuccess {
                    preAuthResultDialog.value = PreAuthResultDialogDataModel(
                        true,
                        StringUtils.getString(R.string.bar_tab_authorization_successful),
                        "${context.getString(R.string.bar_tab_pre_auth_amount)}: ${
                            PriceFormatter.formatWithCurrency(amount)
                        }",
                        amount,
                        onConfirmButtonClick = {
                            preAuthResultDialog.value = null
                            onPreAuthSuccess()
                        },
                    )
                }
                order.onFailure {
                    preAuthResultDialog.value = PreAuthResultDialogDataModel(
                        false,
                        StringUtils.getString(R.string.bar_tab_authorization_failed),
                        context.getString(R.string.common_fail),
                        amount,
                        onConfirmButtonClick = {
                            preAuthResultDialog.value = null
                            startPreAuth(context, amount, srcEvent, onPreAuthSuccess)
                        },
                    )
                }
                hideLoading()
            }

            result.onFailure {
                showWaitingSwipeCardDialog.value = false
                // At checkout, an insufficient-funds or user-declined card gets its own message
                // with retry and cancel buttons; an aborted transaction shows no dialog, and any
                // other failure offers a retry.
                if (it is PaxInsufficientFundUserDeclineException && srcEvent == "order_checkout") {
                    preAuthResultDialog.value = PreAuthResultDialogDataModel(
                        false,
                        StringUtils.getString(R.string.bar_tab_authorization_failed),
                        context.getString(R.string.bar_tab_insufficient_account_balance),
                        amount,
                        onConfirmButtonClick = {
                            preAuthResultDialog.value = null
                            startPreAuth(context, amount, srcEvent, onPreAuthSuccess)
                        },
                        onCancelButtonClick = {
                            preAuthResultDialog.value = null
                        }
                    )
                } else if (it !is PaxAbortedException) {
                    preAuthResultDialog.value = PreAuthResultDialogDataModel(
                        false,
                        StringUtils.getString(R.string.bar_tab_authorization_failed),
                        context.getString(R.string.common_fail),
                        amount,
                        onConfirmButtonClick = {
                            preAuthResultDialog.value = null
                            startPreAuth(context, amount, srcEvent, onPreAuthSuccess)
                        },
                    )
                }
            }
        }
    }

    /** Set by initPage: whether this order screen's dishes were loaded once. */
    var pageStarted = false
        private set

    /**
     * Starts the screen. An empty local dish table is filled from the network with the busy flag
     * raised, otherwise local data is used first. Modifier groups and permissions are loaded next.
     * Each step starts its own coroutine, so they do not wait for one another.
     */
    open fun initPage() {
        pageStarted = true
        viewModelScope.launch {
            getDishDisplaySetting()
            if (dishRepository.queryDishes(ShopUtil.getShopId(shopRepository)) == 0) {
                isBusy = true
                forceUpdateDishDataFromNet()
            } else {
                getDishesInfoList()
            }
            getExtraOptions()
            updatePermission()
        }
    }

    /**
     * Returns the cart total as it would be after adding one more [selectedDish].
     */
    fun addSingleSpecToCart(
        selectedDish: DishModelEntity,
        cartList: MutableList<ShopCartModel>
    ): Long {
        // The new line pre-selects, in every group whose min_choose is 1, the first in-stock value
        // with a quantity of 1. return@forEach leaves the group's lambda after that first match.
        val model = ShopCartModel(
            saleNum = mutableStateOf(1),
            dishModel = selectedDish,
            selectSkuAttributes = mutableStateListOf(0),
            seatNumber = if (seatModeEnabled.value) currentSeat.value.toString() else null
        ).apply {
            selectedDish.modifierDddOnsOptionList().forEach {
                selectExtraOptionMap[it.id] = mutableStateListOf()
                if (it.choose_limit.min_choose == 1) {
                    it.values?.forEachIndexed { i, value ->
                        if (value.stock_status == "in_stock") {
                            this.selectExtraOptionMap[it.id]?.add(Pair(i, 1))
                            return@forEach
                        }
                    }
                }
            }
            selectedDish.modifierDddOnsNeedingList().forEach {
                selectExtraNeedingMap[it.id] = mutableStateListOf()
                if (it.choose_limit.min_choose == 1) {
                    it.values?.forEachIndexed { i, value ->
                        if (value.stock_status == "in_stock") {
                            this.selectExtraNeedingMap[it.id]?.add(Pair(i, 1))
                            return@forEach
                        }
                    }
                }
            }
        }
        // A matching line has the same dish and, in seat mode, the same seat.
        val filteredCartList = cartList.filter { item ->
            if (seatModeEnabled.value) {
                item.dishModel == selectedDish && item.seatNumber == model.seatNumber
            } else {
                item.dishModel == selectedDish
            }
        }
        // Without a matching line, the new line is appended to cartList and stays there. With a
        // match, its quantity is raised by one only for the sum and lowered back afterwards.
        val dishPrice = if (filteredCartList.isEmpty()) {
            cartList.add(model)
            cartList.getTotalPrice()
        } else {
            filteredCartList[0].saleNum.value += 1
            cartList.getTotalPrice().also { filteredCartList[0].saleNum.value -= 1 }
        }
        return dishPrice
    }

    /**
     * Returns the cart total with the dish currently edited in the dialog applied.
     */
    fun calculateCartTotal(cartList: MutableList<ShopCartModel>): Long {
        // With no line in the dialog the total is 0, and a quantity of 0 or less also gives 0.
        val model = selectedCartModel
        var dishPrice = 0L
        if (model != null) {
            if (model.saleNum.value <= 0) {
                return 0L
            }
            if (editingCartModel != null) {
                val originalCart = editingCartModel
                if (originalCart != null) {
                    // Builds a line carrying the dialog's values and puts it in place of the
                    // original in cartList, so the sum includes the edit. The given list keeps
                    // this replacement after the call.
                    val cartCopy = originalCart.copy(
                        saleNum = mutableStateOf(0),
                        selectExtraOptionMap = mutableMapOf(),
                        selectExtraNeedingMap = mutableMapOf(),
                        selectSkuAttributes = mutableStateListOf(),
                        openPrice = mutableStateOf(""),
                        weight = mutableStateOf("1"),
                        remark = mutableStateOf(""),
                        seatNumber = ""
                    )
                    cartCopy.saleNum.value = model.saleNum.value
                    cartCopy.selectExtraOptionMap.clear()
                    cartCopy.selectExtraOptionMap.putAll(model.selectExtraOptionMap)
                    cartCopy.selectExtraNeedingMap.clear()
                    cartCopy.selectExtraNeedingMap.putAll(model.selectExtraNeedingMap)
                    cartCopy.selectSkuAttributes.clear()
                    model.selectSkuAttributes.forEach {
                        cartCopy.selectSkuAttributes.add(it)
                    }
                    cartCopy.openPrice = model.openPrice
                    cartCopy.weight = model.weight
                    cartCopy.remark = model.remark
                    cartList.remove(originalCart)
                    cartList.add(cartCopy)
                    dishPrice = cartList.getTotalPrice()
                }
            } else {
                cartList.add(model)
                dishPrice = cartList.getTotalPrice()
            }
        }
        return dishPrice
    }

    /**
     * Reloads the shop-wide option and needing groups, one request after the other on the IO
     * dispatcher. The loading state is shown only when both lists are empty. All lists and index
     * maps are cleared before the results are applied, so a failed request leaves that tab empty.
     * The highlighted group is set to the first group only when none is highlighted yet.
     */
    fun getExtraOptions(forceUpdate: Boolean = true) {
        viewModelScope.launch {
            if (extraOptionList.isEmpty() && extraNeedingList.isEmpty()) {
                loadState.value = LoadState.Loading
            }
            val optionResult = withContext(Dispatchers.IO) {
                dishRepository.getExtraOptions(
                    ShopUtil.getShopId(shopRepository)
                )
            }
            val needingResult = withContext(Dispatchers.IO) {
                dishRepository.getNeedingExtraOptions(
                    ShopUtil.getShopId(shopRepository)
                )
            }
            extraOptionList.clear()
            optionIndexMap.clear()
            extraOptionValues.clear()
            extraNeedingList.clear()
            needingIndexMap.clear()
            extraNeedingValues.clear()
            optionResult.onSuccess { list ->
                list?.toList()?.forEachIndexed { i, option ->
                    extraOptionList.add(option)
                    // The offset is the group's position plus the number of values in the groups
                    // before it: groups of 3 and 2 values put the third group at 2 + 5 = 7.
                    optionIndexMap[i + extraOptionValues.values.toList().sumOf { it.size }] = option.id
                    extraOptionValues[option.id] = option.values ?: emptyList()
                    if (currentOptionId.value.isEmpty()) {
                        currentOptionId.value = option.id
                    }
                }
            }
            needingResult.onSuccess { list ->
                list?.forEachIndexed { i, needing ->
                    extraNeedingList.add(needing)
                    needingIndexMap[i + extraNeedingValues.values.toList().sumOf { it.size }] = needing.id
                    extraNeedingValues[needing.id] = needing.values ?: emptyList()
                    if (currentNeedingId.value.isEmpty()) {
                        currentNeedingId.value = needing.id
                    }
                }
            }
            loadState.value = LoadState.Completed
        }
    }

    /**
     * True when money is held (amount above 0) and at least one pre-auth is in neither "void" nor
     * "capture" status.
     */
    fun hasPendingPreAuth(barTabPreAuthAmount: Long): Boolean {
        return barTabPreAuthAmount > 0 && preAuthList.any { item ->
            item.status != "void" && item.status != "capture"
        }
    }

    /**
     * Reloads the bar tab setting and rebuilds the pre-auth list from the order detail. The bar
     * tab id and customer name change only when the detail carries bar tab info; otherwise the
     * list is left empty.
     */
    fun updateBarTabInfo(orderDetail: OrderDetailModel?) {
        viewModelScope.launch {
            val barTabSettingResult = barTabRepository.getBarTabSetting(
                ShopUtil.getShopId(shopRepository)
            )
            barTabSettingResult.onSuccess {
                barTabSetting.value = it
            }
            preAuthList.clear()
            orderDetail?.bar_tab_info?.let { barTabInfo ->
                barTabId = orderDetail.bar_tab_id ?: ""
                customerName.value = barTabInfo.customer_name ?: ""
                barTabInfo.pre_auth_list?.let { preAuthList.addAll(it) }
            }
        }
    }

    /**
     * Saves the display setting locally under the key getDishesInfoList reads, announces the scale
     * switch, and sends the setting to the server, filling missing fields with defaults ("big"
     * buttons, prices hidden). The setting is then reloaded, and the catalogue is refreshed only
     * if the server call succeeded.
     */
    fun updateDishDisplaySetting(scaleEnabled: Boolean) {
        viewModelScope.launch {
            AppCache.saveString(
                Utils.getApp(),
                "preference_key_dishes_filter_status",
                GsonUtils.toJson(dishSetting)
            )
            AppEventHub.eventFlow.emitLogged(
                EventModel("event_electronic_scale_enable", scaleEnabled)
            )
            val shopId = ShopUtil.getShopId(shopRepository)
            // distinct drops repeated display options before they are sent.
            val displayOption = (dishSetting?.display_option?.distinct() ?: emptyList()).toMutableList()
            val showPrice = dishSetting?.is_show_price ?: false
            val saleStatus = dishSetting?.sale_status ?: ""
            val sortOption = dishSetting?.sort ?: ""
            val buttonSize = dishSetting?.button_size ?: "big"
            val result = dishRepository.updateDishDisplayConfig(
                shopId,
                displayOption,
                showPrice,
                saleStatus,
                sortOption,
                buttonSize
            )
            dishSetting = DataCacheUtil.getDishDisplaySetting(
                dishRepository,
                ShopUtil.getShopId(shopRepository),
                false
            )
            result.onSuccess {
                forceUpdateDishDataFromNet()
            }
        }
    }

    /**
     * Adds one unit of a dish, or, when isAddToCart is false, prepares it as the dialog's working
     * line and primes the calculator with the SKU's sale price. Default selections follow the same
     * rule as addSingleSpecToCart. A new line starts at weight "0" when weight conversion is on
     * and "1" otherwise; a given weight is formatted to three decimals, and unparseable text
     * counts as 0.
     */
    fun addToShopCart(
        selectedDish: DishModelEntity,
        skuIndex: Int = 0,
        isAddToCart: Boolean = true,
        weight: String? = null
    ) {
        val newCartItem = ShopCartModel(
            saleNum = mutableStateOf(1),
            dishModel = selectedDish,
            selectSkuAttributes = mutableStateListOf(skuIndex),
            seatNumber = if (seatModeEnabled.value) currentSeat.value.toString() else null,
            weight = mutableStateOf(if (ScaleState.weightConversionEnabled.value) "0" else "1"),
        ).apply {
            selectedDish.modifierDddOnsOptionList().forEach {
                selectExtraOptionMap[it.id] = mutableStateListOf()
                if (it.choose_limit.min_choose == 1) {
                    it.values?.forEachIndexed { i, value ->
                        if (value.stock_status == "in_stock") {
                            selectExtraOptionMap[it.id]?.add(Pair(i, 1))
                            return@forEach
                        }
                    }
                }
            }
            selectedDish.modifierDddOnsNeedingList().forEach {
                selectExtraNeedingMap[it.id] = mutableStateListOf()
                if (it.choose_limit.min_choose == 1) {
                    it.values?.forEachIndexed { i, value ->
                        if (value.stock_status == "in_stock") {
                            selectExtraNeedingMap[it.id]?.add(Pair(i, 1))
                            return@forEach
                        }
                    }
                }
            }
        }
        if (weight != null) {
            newCartItem.weight.value =
                PriceFormatter.formatNumber(weight.toDoubleOrNull() ?: 0.0, 3)
        }
        if (isAddToCart) {
            val matches = cartList.filter { existing ->
                if (seatModeEnabled.value) {
                    existing.dishModel == selectedDish && existing.seatNumber == newCartItem.seatNumber
                } else {
                    existing.dishModel == selectedDish
                }
            }
            val updatedCount = (dishCountMap[selectedDish.id] ?: 0) + 1
            // Weighed dishes always get their own line; any other dish is merged into the matching
            // line when there is one.
            if (matches.isNotEmpty() && !selectedDish.is_weight_dishes.orFalse()) {
                val existingItem = matches[0]
                existingItem.saleNum.value += 1
                // A line holds at most 99: adding to a line of 99 leaves it at 99, and the dish
                // count is capped the same way.
                if (existingItem.saleNum.value > 99) {
                    existingItem.saleNum.value = 99
                }
                dishCountMap[selectedDish.id] = min(updatedCount, 99)
            } else {
                dishCountMap[selectedDish.id] = min(updatedCount, 99)
                cartList.add(newCartItem)
                refreshScreen2()
            }
            totalPrice.value = getTotalPrice()
        } else {
            selectedCartModel = newCartItem
            val skuList = newCartItem.dishModel.sku_list
            val price = if (skuList != null) {
                val skuModel = skuList[newCartItem.selectSkuAttributes.getOrNull(0) ?: 0]
                if (skuModel != null) skuModel.getSalePrice() else 0L
            } else {
                0L
            }
            updateCalculator(price)
            saleNumText.value = newCartItem.saleNum.value.toString()
        }
        rebuildSeatCartMap()
    }

    /**
     * Sends a stock change for the current shop. Success refreshes the catalogue from the network,
     * and a stock error gets its own toast.
     */
    fun updateDishSetting(dishUpdateStockModel: DishUpdateStockModel) {
        viewModelScope.launch {
            isDishUpdating = true
            dishUpdateStockModel.shop_id = ShopUtil.getShopId(shopRepository)
            val result = dishRepository.updateDishStock(dishUpdateStockModel)
            result.onSuccess {
                ToastUtil.showSuccess()
                forceUpdateDishDataFromNet()
            }
            result.onFailure {
                when (it) {
                    is OutOfStockErrorException -> {
                        ToastUtil.showPlainToast(StringUtils.getString(R.string.out_of_stock))
                    }

                    else -> {
                        ToastUtil.showFailure()
                    }
                }
                isDishUpdating = false
            }
        }
    }

    /**
     * Loads price into the calculator's output model. When the formatted text has a decimal
     * separator, the raw value becomes its parsed decimal. Text starting with "0" also lowers
     * decimalPosition by the number of leading zeros in the fraction plus one: "0.05" has fraction
     * "05", the first non-zero digit is at index 1, so it drops by 2. When the fraction has only
     * zeros, indexOfFirst gives -1 and nothing changes. Text without a separator stores price
     * unchanged.
     */
    fun updateCalculator(price: Long) {
        val outputModel = calculator.value.calculatorOutputModel.value
        outputModel.formatShowText(price)
        if (outputModel.showText.value.contains(PriceFormatter.decimalSeparator)) {
            outputModel.calculatorValue.value =
                DecimalParser.parseDecimal(outputModel.showText.value).realValue.toString()
            if (outputModel.showText.value.startsWith("0")) {
                // count the leading zeros of the decimal part
                val decimalPart = outputModel.showText.value
                    .substringAfter(PriceFormatter.decimalSeparator)
                val matchIndex = decimalPart.indexOfFirst { char -> char != '0' }
                outputModel.decimalPosition.value -= matchIndex + 1
            }
            // Keeps the gap between the requested price and the amount computeValueId builds from
            // the output model.
            outputModel.diffMoney = price - CalculatorInputController.computeValueId(outputModel)
        } else {
            outputModel.calculatorValue.value = price.toString()
        }
        // The next key press is treated as the first entry.
        calculator.value.isFirstSelect = true
    }

    /**
     * Reads whether the user may add a customer during a sale and, when the operate setting loads,
     * the modifier and table QR flags; when it fails to load, those flags keep their values.
     */
    open fun updatePermission() {
        viewModelScope.launch {
            val hasNoPermission = UserPermissionUtil.checkNoPermission(
                "add_customer_in_sale"
            )
            addCustomerState.value = !hasNoPermission
            val shopSetting = ShopUtil.loadOperateSetting(shopRepository, true)
            if (shopSetting != null) {
                extraOptionModifierEnabled.value =
                    shopSetting.feature_setting?.order_extra_option_modifier == true
                tableQrEnabled =
                    shopSetting.feature_setting?.table_setting?.table_qr_code == true
            }
        }
    }

    /**
     * syncOrderInfo runs first so that the table number and order type copied below are current.
     */
    open fun updateCheckoutState() {
        syncOrderInfo()
        checkoutState.setCartItems(cartList)
        checkoutState.setRemark(orderNote.value)
        checkoutState.setTableNumber(orderInfoState.getTableNum())
        // The customer display shows the order type where it shows the pay type.
        checkoutState.setPayType(orderInfoState.getOrderType())
    }

    /**
     * True when the cart has lines, or when seat lists exist and each of them has a line.
     */
    fun hasCartItems(): Boolean {
        return cartList.isNotEmpty() ||
                (cartSeatMap.isNotEmpty() && cartSeatMap.values.all { it.size > 0 })
    }

    /**
     * Formats the open price for display; non-numeric text is shown as 0 and empty text as empty.
     */
    fun updateOpenPriceText(openPrice: MutableState<String>) {
        if (openPrice.value.isEmpty()) {
            openPriceText.value = ""
            return
        }
        val price = openPrice.value.toLongOrNull() ?: 0L
        openPriceText.value = PriceFormatter.formatNumber(price)
    }

    /**
     * Cancels a bar tab that has no order and closes the screen on success. A blank bar tab id
     * stops before any request is made, and a tab that already has an order gets its own message.
     */
    fun cancelBarTabEmptyOrder(activity: Activity?) {
        viewModelScope.launch {
            if (barTabId.isNullOrBlank()) {
                ToastUtil.showFailureIcon(R.string.bar_tab_bar_tab_id_empty)
                return@launch
            }
            showLoading(StringUtils.getString(R.string.common_loading))
            val result = barTabRepository.barTabCancelEmptyOrder(
                ShopUtil.getShopId(shopRepository),
                barTabId!!
            )
            result.onSuccess {
                hideLoading()
                activity?.finish()
            }
            result.onFailure {
                if (it is BarTabAlreadyHasOrderException) {
                    ToastUtil.showFailureIcon(R.string.bar_tab_already_has_order)
                } else {
                    ToastUtil.showFailureIcon(R.string.common_fail)
                }
                hideLoading()
            }
        }
    }

    /**
     * Returns true when the bar tab pre-auth still covers the unpaid total plus
     * [totalPriceAfterAddToCart], or when the excess was already reminded.
     */
    private suspend fun checkBarTabOrderPreAuth(totalPriceAfterAddToCart: Long): Boolean {
        // Passes at once unless there is an active bar tab: either a loaded order detail that is a
        // bar-tab order with status other than "none", or, with no detail, a non-blank barTabId
        // whose status is not "none".
        if (!(orderDetail.value.isBarTabOrder() && orderDetail.value?.bar_tab_info?.status != "none")) {
            if (orderDetail.value != null) return true
            if (barTabId.isNullOrBlank() || barTabStatus.value == "none") return true
        }
        var barTabId = ""
        val preAuthAmount: Long
        if (orderDetail.value == null) {
            barTabId = this.barTabId ?: ""
            preAuthAmount = barTabPreAuthAmount.value
        } else {
            barTabId = orderDetail.value?.bar_tab_id ?: ""
            preAuthAmount = orderDetail.value.getBarTabPreAuthAmount()
        }
        val unpaidTotal = orderDetail.value?.fare?.unpaid_total ?: 0L
        // An unpaid 2000 plus a cart of 1500 against a pre-auth of 3000 gives 3500, which exceeds
        // it, so the reminder check follows.
        if (unpaidTotal + totalPriceAfterAddToCart <= preAuthAmount) return true
        val hasReminded = barTabRepository.hasRemindExcessPreAuthAmountCache(
            ShopUtil.getShopId(shopRepository), barTabId
        )
        // The increase dialog is shown once per shop and tab; after the reminder is recorded,
        // later excesses pass.
        if (hasReminded.orFalse()) return true
        showIncreasePreAuthDialog.value = true
        barTabRepository.addRemindExcessPreAuthAmountCache(
            ShopUtil.getShopId(shopRepository),
            barTabId
        )
        return false
    }

    /**
     * Works out the cart total the change would produce and checks it against the pre-auth. It
     * also stores in checkoutCallback the action that applies the change for real: a single-spec
     * add repeats addToShopCart, and any other change repeats updateCartItem.
     */
    suspend fun checkBarTabOrderPreAuth(
        isSingleSpec: Boolean,
        selectedDish: DishModelEntity? = null,
        cartList: MutableList<ShopCartModel>
    ): Boolean {
        val totalPriceAfterAddToCart: Long
        if (isSingleSpec) {
            totalPriceAfterAddToCart =
                if (selectedDish != null) addSingleSpecToCart(selectedDish, cartList) else 0L
            this.checkoutCallback = { selectedDish?.let { addToShopCart(it) } }
        } else {
            totalPriceAfterAddToCart = calculateCartTotal(cartList)
            this.checkoutCallback = { this@OrderBaseViewModel.updateCartItem() }
        }
        return checkBarTabOrderPreAuth(totalPriceAfterAddToCart)
    }

    private fun clearSelectedCategory() {
        selectedCategoryId.value = ""
    }

    /**
     * Outside seat mode the seat map is not touched here, because rebuildSeatCartMap empties it
     * anyway.
     */
    open fun clearCart() {
        cartList.clear()
        dishCountMap.clear()
        isCartCleared.value = true
        if (seatModeEnabled.value) {
            cartSeatMap.clear()
        }
        refreshScreen2()
    }

    /**
     * Applies the sale-status filter: only in stock, only out of stock today, or by default
     * anything not delisted. With no selected category every dish is used, otherwise only the
     * dishes of the selected category, matched ignoring case. The stored keyword is then applied
     * again through searchDish.
     */
    fun filterDishes() {
        filteredDishes.clear()
        if (selectedCategoryId.value.isEmpty()) {
            filteredDishes.addAll(allDishes.filter { dish ->
                when (dishSetting?.sale_status) {
                    "only_in_stock" -> dish.stock_status == "in_stock"
                    "only_out_of_stock" -> dish.stock_status == "out_of_stock_today"
                    else -> dish.stock_status != "delisted"
                }
            })
        } else {
            categoryList.filter { category ->
                category.category_id.equals(selectedCategoryId.value, ignoreCase = true)
            }.forEach { category ->
                category.dishes_list?.filter { dish ->
                    when (dishSetting?.sale_status) {
                        "only_in_stock" -> dish.stock_status == "in_stock"
                        "only_out_of_stock" -> dish.stock_status == "out_of_stock_today"
                        else -> dish.stock_status != "delisted"
                    }
                }?.let { filteredDishes.addAll(it) }
            }
        }
        searchDish(searchKeyword.value)
    }

    /**
     * Reloads dishes network-first, plus the modifier groups. Both calls start their own
     * coroutines, so the processing flag is cleared and the menu-update signal is sent before the
     * new data arrives.
     */
    fun forceUpdateDishDataFromNet(
        forceUpdate: Boolean = true,
    ) {
        viewModelScope.launch {
            getDishesInfoList(DishRequestSourceType.NetThenDb, forceUpdate)
            getExtraOptions(false)
            isProcessing = false
            AppWebSocketManager.menuUpdate.tryEmit("dish_list_updated")
        }
    }

    /**
     * One entry per group of allExtra, in its key order. A group with a selection gets its own
     * copy of that selection, any other group gets an empty list, and keys missing from allExtra
     * are dropped.
     */
    fun buildSelectExtraMap(
        allExtra: Map<String, List<ExtraNeedingValue>>,
        selectExtraMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ): MutableMap<String, SnapshotStateList<Pair<Int, Int>>> {
        val map = LinkedHashMap<String, SnapshotStateList<Pair<Int, Int>>>()
        for (entry in allExtra.entries) {
            if (selectExtraMap[entry.key] != null) {
                val list = mutableStateListOf<Pair<Int, Int>>()
                selectExtraMap[entry.key]?.let { list.addAll(it) }
                map[entry.key] = list
                continue
            }
            map[entry.key] = mutableStateListOf()
        }
        return map
    }

    fun getSelectCount(
        model: ExtraModel,
        selectExtraMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
    ): Int {
        // Counts selected entries, not their quantities; an absent group counts 0.
        return selectExtraMap[model.id]?.size ?: 0
    }

    /** What a customer display shows: 0 the shop's gallery while nothing is in the cart, 1 the order beside the sign-in panel. */
    fun displayMode(): Int = if (cartItems().isEmpty()) 0 else 1

    /** The gallery's greeting on the customer display: the name of the customer on the order. */
    val displayGreeting = InputState()

    /** The customer display's sign-in panel: the customer on the order (null while none). */
    val displayForm = CustomerFormState()
}
