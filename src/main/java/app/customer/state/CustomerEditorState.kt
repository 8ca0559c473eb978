/*
 * Holds the Compose state for editing or topping up a customer: the customer model, the loaded pay
 * channels and top-up rule, the chosen rule, a calculator result, and submit, calculate and agree
 * flags. Each flag is a public Boolean backed by private snapshot state, so composables that read
 * it recompose when it changes. clearReloadState drops the reload choices together, while
 * selectCustomer swaps the customer and raises the submitting flag.
 */
package app.customer.state

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.model.TopUpRuleModel
import com.fensaren.data.shop.model.PayChannelListModel
import com.fensaren.module_common.calculator.model.CalculatorOutputModel

class CustomerEditorState(initialModel: CustomerModel = CustomerModel()) {
    private val submitting = mutableStateOf(false)
    val customer = mutableStateOf(initialModel)
    val payChannels = mutableStateOf<PayChannelListModel?>(null)
    val topUpRule = mutableStateOf<TopUpRuleModel?>(null)
    private val calculating = mutableStateOf(false)
    val calculatorOutput = mutableStateOf(CalculatorOutputModel())

    var isCalculating: Boolean
        get() = calculating.value
        set(value) {
            calculating.value = value
        }
    var isSubmitting: Boolean
        get() = submitting.value
        set(value) {
            submitting.value = value
        }
    private val agreed = mutableStateOf(false)
    var isAgreed: Boolean
        get() = agreed.value
        set(value) {
            agreed.value = value
        }

    /** 选择的充值规则 */
    val selectedRule = mutableStateOf<TopUpRuleModel?>(null)

    /** Clears the reload choices: the pay channel, the rule and the custom amount. */
    fun clearReloadState() {
        payChannels.value = null
        topUpRule.value = null
        selectedRule.value = null
        // This gets a fresh default output rather than null, because the field is non-nullable.
        calculatorOutput.value = CalculatorOutputModel()
    }

    fun selectCustomer(item: CustomerModel) {
        customer.value = item
        isSubmitting = true
    }
}
