/*
 * Holds digit entry for four numeric fields, keyed by index, with a separate map keeping a
 * per-field length count. One active index receives the edits from inputNumber, backspace and
 * clear. Those edits run in viewModelScope, so they apply asynchronously. reset seeds all four
 * fields with empty text and zero counts synchronously, and clearAll runs it from a coroutine.
 * Switching the active field zeroes the old field's count but keeps its text.
 */
package com.fensaren.module_checkout.view_model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import com.fensaren.module_checkout.model.NumericInputValuesIndex
import kotlinx.coroutines.launch

class NumericInputViewModel : ViewModel() {
    private val inputValues = MutableStateFlow<Map<NumericInputValuesIndex, String>>(emptyMap())
    private val activeIndex = MutableStateFlow<NumericInputValuesIndex>(NumericInputValuesIndex.None)
    private val inputLengths = MutableStateFlow<Map<NumericInputValuesIndex, Int>>(emptyMap())

    /**
     * Returns the mutable flow itself, so a caller that sets it directly skips the count zeroing
     * done by setActiveInputIndex.
     */
    fun getActiveIndex(): MutableStateFlow<NumericInputValuesIndex> {
        return activeIndex
    }

    fun getInputValues(): StateFlow<Map<NumericInputValuesIndex, String>> {
        return inputValues
    }

    fun backspace() {
        viewModelScope.launch {
            val index = activeIndex.value
            if (index == NumericInputValuesIndex.None) return@launch

            inputValues.update { currentMap ->
                val currentVal = currentMap[index] ?: ""
                val newVal = if (currentVal.isNotEmpty()) currentVal.dropLast(1) else ""
                currentMap.toMutableMap().apply { this[index] = newVal }
            }
            // Count drops by one, floored at 0, so a count of 3 becomes 2 and a missing entry
            // becomes 0.
            setInputLength(length = inputLengths.value[index]?.let { maxOf(it - 1, 0) } ?: 0)
        }
    }

    fun clear() {
        viewModelScope.launch {
            val index = activeIndex.value
            if (index == NumericInputValuesIndex.None) return@launch
            inputValues.update { it.toMutableMap().apply { this[index] = "" } }
            setInputLength(length = 0)
        }
    }

    fun clearAll() {
        viewModelScope.launch {
            reset()
        }
    }

    fun reset() {
        inputValues.update {
            mapOf(
                NumericInputValuesIndex.CardNumber to "",
                NumericInputValuesIndex.ExpDate to "",
                NumericInputValuesIndex.CVV to "",
                NumericInputValuesIndex.ZipCode to "",
            )
        }
        inputLengths.update {
            mapOf(
                NumericInputValuesIndex.CardNumber to 0,
                NumericInputValuesIndex.ExpDate to 0,
                NumericInputValuesIndex.CVV to 0,
                NumericInputValuesIndex.ZipCode to 0,
            )
        }
    }

    fun inputNumber(number: Int) {
        // Values outside 0..9 are rejected before any coroutine starts.
        if (number !in 0..9) return
        viewModelScope.launch {
            val index = activeIndex.value
            if (index == NumericInputValuesIndex.None) return@launch

            val currentVal = inputValues.value[index] ?: ""
            // The Int is appended as its decimal text, so "12" plus 3 gives "123".
            val newVal = currentVal + number
            // A digit past index.maxLength is dropped, so with a maxLength of 3, "123" stays
            // unchanged.
            if (newVal.length <= index.maxLength) {
                inputValues.update { it.toMutableMap().apply { this[index] = newVal } }
                // With no prior reset there is no length entry, so this digit starts the count
                // at 1.
                setInputLength(length = inputLengths.value[index]?.let { it + 1 } ?: 1)
            }
        }
    }

    fun setActiveInputIndex(index: NumericInputValuesIndex) {
        viewModelScope.launch {
            // The index is passed explicitly so that the outgoing field's count is zeroed, even
            // when that field is None.
            setInputLength(activeIndex.value, length = 0)
            activeIndex.value = index
        }
    }

    /**
     * The default index is read when the call is made, so it targets whichever field is active at
     * that moment.
     */
    fun setInputLength(index: NumericInputValuesIndex = activeIndex.value, length: Int) {
        inputLengths.update { it.toMutableMap().apply { this[index] = length } }
    }
}
