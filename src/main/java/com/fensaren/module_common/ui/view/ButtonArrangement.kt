/*
 * Enum with three constants: Vertical, Horizontal and Single, in order.
 */
package com.fensaren.module_common.ui.view

enum class ButtonArrangement {
    Vertical,
    Horizontal,
    Single
}
