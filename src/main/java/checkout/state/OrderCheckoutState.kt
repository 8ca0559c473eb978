/*
 * Keeps checkout screen data in Compose snapshot state, so composables that read it through the
 * getters recompose when a setter changes a value. Most fields are private, and their accessors
 * take or return plain values. The cart list, order detail and loaded flag are handed out as the
 * state objects themselves, so callers can mutate them directly. copyTo moves the current values
 * into another instance and derives that instance's selected index from the paid flag.
 */
package checkout.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order.common.model.ShopCartModel

class OrderCheckoutState {

    private val expanded =
        mutableStateOf(true)
    private val orderId = mutableStateOf("")
    private val shopName = mutableStateOf("")
    private val tableNumber = mutableStateOf("")
    private val remark = mutableStateOf("")
    private val paid = mutableStateOf(true)
    private val refreshing = mutableStateOf(false)
    /**
     * This is a var so that setCartItems can swap in a different list object. Composables still
     * holding the previous list keep observing that old list.
     */
    private var cartItems = mutableStateListOf<ShopCartModel>()
    private var orderDetail = mutableStateOf<OrderDetailModel?>(null)
    private var detailLoaded = mutableStateOf(false)
    /**
     * Starts at -1 until setSelectedIndex or copyTo assigns a value.
     */
    private val selectedIndex = mutableStateOf(-1)
    private val payType = mutableStateOf("")
    private val amount = mutableStateOf("")
    private val couponCode = mutableStateOf("")
    private val status = mutableStateOf("")
    private val memo = mutableStateOf("")

    fun setCouponCode(value: String) {
        couponCode.value = value
    }

    fun setMemo(value: String) {
        memo.value = value
    }

    fun setPayType(value: String) {
        payType.value = value
    }

    fun setSelectedIndex(value: Int) {
        selectedIndex.value = value
    }

    fun setPaid(value: Boolean) {
        paid.value = value
    }

    fun setShopName(value: String) {
        shopName.value = value
    }

    fun setStatus(value: String) {
        status.value = value
    }

    fun setRemark(value: String) {
        remark.value = value
    }

    fun setAmount(value: String) {
        amount.value = value
    }

    fun setOrderId(value: String) {
        orderId.value = value
    }

    fun setTableNumber(value: String) {
        tableNumber.value = value
    }


    fun isPaid(): Boolean = paid.value

    fun getOrderId(): String = orderId.value

    fun getTableNumber(): String = tableNumber.value

    fun getShopName(): String = shopName.value

    fun getRemark(): String = remark.value

    fun getMemo(): String = memo.value

    fun getStatus(): String = status.value

    fun getAmount(): String = amount.value

    fun getPayType(): String = payType.value

    fun getCouponCode(): String = couponCode.value

    /**
     * Returns the live list, so adding or removing items through it changes this state and every
     * instance that received the same list through copyTo.
     */
    fun getCartItems(): SnapshotStateList<ShopCartModel> = cartItems

    fun setCartItems(items: SnapshotStateList<ShopCartModel>) {
        cartItems = items
    }

    /**
     * Returns the holder itself, so writing its value updates every instance sharing it.
     */
    fun getOrderDetail(): MutableState<OrderDetailModel?> = orderDetail

    fun getDetailLoaded(): MutableState<Boolean> = detailLoaded

    fun getSelectedIndex(): Int = selectedIndex.value

    fun setOrderDetail(value: MutableState<OrderDetailModel?>) {
        orderDetail = value
    }

    /**
     * Scalar fields are written into the other instance's own holders. The cart list, order detail
     * and detailLoaded holder are shared by reference, so later changes to them show up in both
     * instances. The refreshing flag is not copied.
     */
    fun copyTo(other: OrderCheckoutState) {

        other.setOrderId(getOrderId())
        other.setShopName(getShopName())
        other.setTableNumber(getTableNumber())
        other.setRemark(getRemark())
        other.setPaid(isPaid())
        other.setCartItems(getCartItems())
        other.setOrderDetail(getOrderDetail())
        other.setPayType(getPayType())
        other.setAmount(getAmount())
        other.setCouponCode(getCouponCode())
        other.setStatus(getStatus())
        other.setMemo(getMemo())

        // Assigned directly because detailLoaded has no setter, which is allowed here since this
        // code is inside the same class.
        other.detailLoaded = getDetailLoaded()
        // When paid, the index equals the cart item count. For example, three cart items give 3.
        if(isPaid()){
            other.setSelectedIndex(getCartItems().size)
        }else{
            //未支付时 取菜单数
            val totalSize = getOrderDetail().value?.hisSubOrders?.fold(0) { acc, item ->
                acc + (item.dishesItems?.size ?: 0)
            }
            // When unpaid, the fold sums the dishesItems sizes across all history sub-orders, and
            // a null dish list counts as 0. Sub-orders holding 2 and 3 dishes give 5. A null
            // detail or null hisSubOrders gives 0.
            other.setSelectedIndex(totalSize ?: 0)
        }
    }

    /**
     * Refreshing is kept apart from copyTo and stays with this instance only.
     */
    fun isRefreshing(): Boolean = refreshing.value

    fun setRefreshing(value: Boolean) {
        refreshing.value = value
    }
}
