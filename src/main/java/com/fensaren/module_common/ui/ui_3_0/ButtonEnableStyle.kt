/*
 * Enum with two constants, Black and White, in that order.
 */
package com.fensaren.module_common.ui.ui_3_0

enum class ButtonEnableStyle {
    Black,
    White,
}
