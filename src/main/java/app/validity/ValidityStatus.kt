/*
 * Tracks app validity as a string flow that starts as "invalid". The setters overwrite it, and the
 * checks compare exact strings.
 */
package app.validity

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 应用有效状态管理器。
 *
 * - 默认状态为 invalid
 */
object ValidityStatus {

    /** 状态 StateFlow */
    val statusFlow: MutableStateFlow<String> = MutableStateFlow("invalid")

    /**
     * 当前是否有效。
     */
    fun isValid(): Boolean = statusFlow.value == "valid"

    /**
     * 当前是否无效。
     */
    fun isInvalid(): Boolean = statusFlow.value == "invalid"

    /**
     * 设置为有效状态。
     */
    fun setValid() {
        // StateFlow ignores an equal value, so repeated calls do not notify collectors again.
        statusFlow.value = "valid"
    }

    /**
     * 设置为无效状态。
     */
    fun setInvalid() {
        statusFlow.value = "invalid"
    }
}
