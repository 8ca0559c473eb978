package app.checkout.ui3

import androidx.compose.runtime.mutableStateOf

class Screen2BillSuccessState {
    val pageSize = mutableStateOf(10)
    val keyword = mutableStateOf("")
    val startDate = mutableStateOf("")
    val endDate = mutableStateOf("")

    /** 将当前的关键字和日期写入 [state] */
    fun copyFrom(state: Screen2BillSuccessState) {
        // Writes this form's values into state. pageSize is never copied.
        state.keyword.value = this.keyword.value
        state.startDate.value = this.startDate.value
        state.endDate.value = this.endDate.value
    }
}
