/*
 * Keeps an input's text and a count as two independent Compose states, and no setter updates the
 * other, so callers keep them consistent.
 */
package app.customer

import androidx.compose.runtime.mutableStateOf

class InputState() {
    private val text = mutableStateOf("")
    private val count = mutableStateOf(0)

    fun getCount(): Int {
        return count.value
    }
    fun getText(): String {
        return text.value
    }

    fun setCount(count: Int) {
        this.count.value = count
    }

    fun setText(text: String) {
        this.text.value = text
    }
}
