/*
 * Holds every field of the customer create or edit form as Compose snapshot state, plus tag lists,
 * a nested TagColorState for the tag colour picker, and two layout rectangles. Boolean flags and
 * rectangles are exposed as plain properties over private state, so reads during composition still
 * subscribe. resetWithBasicInfo clears the form for a new entry, optionally prefilled with a name,
 * phone and address, and also resets the nested tag colour state.
 */
package app.customer.state

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import com.fensaren.data.crm.model.CustomerDeliveryAddress
import com.fensaren.data.crm.model.CustomerTagModel

class CustomerFormState {
    val termsAccepted = mutableStateOf(false)
    val name = mutableStateOf("")  // 会员名称
    val email = mutableStateOf("")
    val phone = mutableStateOf("")  // 会员电话
    val nickname = mutableStateOf("")
    val address = mutableStateOf("") // 会员详细地址
    val note = mutableStateOf("")
    val title = mutableStateOf("")
    val addressArea = mutableStateOf("")
    val source = mutableStateOf("") // 选择的数据来源
    val tagColor = TagColorState()
    val tags = mutableStateListOf<CustomerTagModel>()
    val gender = mutableStateOf("")
    /**
     * This is a plain field, not snapshot state, so changing it does not trigger recomposition.
     */
    var modified = false
    val loading = mutableStateOf(false)
    /**
     * Both rectangles start as an all-zero Rect until they are assigned.
     */
    private val _bounds = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    private val _touchArea = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    var isTermsAccepted: Boolean
        get() = termsAccepted.value
        set(value) {
            termsAccepted.value = value
        }
    val recentTags = mutableStateListOf<CustomerTagModel>()
    val selectedTags = mutableStateListOf<CustomerTagModel>()
    val deliveryAddress = mutableStateOf(CustomerDeliveryAddress())
    val memo = mutableStateOf("")

    /** 是否为可编辑模式 */
    private val editable = mutableStateOf(false)
    var isEditable: Boolean
        get() = editable.value
        set(value) {
            editable.value = value
        }
    var isLoading: Boolean
        get() = loading.value
        set(value) {
            loading.value = value
        }
    var bounds: Rect
        get() = _bounds.value
        set(value) {
            _bounds.value = value
        }
    var touchArea: Rect
        get() = _touchArea.value
        set(value) {
            _touchArea.value = value
        }
    val idCard = mutableStateOf("")
    /**
     * Stored as a Long where 0L means unset; resetWithBasicInfo writes 0L back.
     */
    val birthday = mutableStateOf(0L)

    /** Whether the form's dialog is shown: the same flag as [termsAccepted]. */
    fun isVisible(): Boolean = termsAccepted.value

    /**
     * Writes the same termsAccepted flag that isTermsAccepted and isVisible read.
     */
    fun setVisible(value: Boolean) {
        termsAccepted.value = value
    }

    /** Prefills the phone field, e.g. with an incoming caller's number. */
    fun update(phone: String) {
        this.phone.value = phone
    }

    /**
     * 重置表单数据(含标签)
     * 默认参数为null
     */
    fun resetWithBasicInfo(
        name: String? = null,
        phone: String? = null,
        address: String? = null
    ) {
        // 基础信息：使用传入的值或默认空字符串
        this.name.value = name ?: ""
        // Email is always cleared, because there is no parameter for it.
        this.email.value = ""
        this.phone.value = phone ?: ""
        this.address.value = address ?: ""

        // 其他信息：设置为默认空值
        this.addressArea.value = ""
        this.source.value = ""
        this.nickname.value = ""
        this.note.value = ""

        // 重置加载状态
        this.isLoading = false
        // Only tags is cleared here; gender, title, recentTags, selectedTags and the terms and
        // editable flags keep their values.
        this.tags.clear()
        this.tagColor.reset()
        this.deliveryAddress.value = CustomerDeliveryAddress()
        this.memo.value = ""
        this.idCard.value = ""
        this.birthday.value = 0L
    }
}
