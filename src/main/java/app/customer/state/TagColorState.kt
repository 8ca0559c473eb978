/*
 * Holds the tag colour picker's state: a title, a name, a colour hex string, a position rect,
 * focus, pressed and expanded flags, and a colour list. reset() restores the text fields, the
 * colour and focus, and isSet compares against the same default literal.
 */
package app.customer.state

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color

class TagColorState {
    private val expanded = mutableStateOf(false)
    var tagTitle = mutableStateOf("")
    private val tagName = mutableStateOf("")
    val colorHex = mutableStateOf("#FFC6C6")
    val position = mutableStateOf(Rect(0f, 0f, 0f, 0f))
    val focused = mutableStateOf(false)
    val colors = mutableStateListOf<Color>()
    val pressed = mutableStateOf(false)

    val isExpanded: Boolean
        get() = expanded.value

    fun setFocused(value: Boolean) {
        focused.value = value
    }

    fun setTagName(value: String) {
        tagName.value = value
    }

    /**
     * position, colors, pressed and expanded keep their values; after this call, isSet() returns
     * false.
     */
    fun reset() {
        tagTitle.value = ""
        setTagName("")
        colorHex.value = "#FFC6C6"
        setFocused(false)
    }

    /** True once a colour other than reset()'s default has been picked. */
    fun isSet(): Boolean = colorHex.value != "#FFC6C6"
}
