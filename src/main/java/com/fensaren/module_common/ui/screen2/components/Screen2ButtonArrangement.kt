/*
 * Four choices for laying out Screen2 buttons; None means no buttons.
 */
package com.fensaren.module_common.ui.screen2.components

/**
 * 按钮排列方式枚举
 * Enum for button arrangement (vertical, horizontal, single, none)
 */
enum class Screen2ButtonArrangement {
    Vertical,  // 竖排
    Horizontal, // 横排
    Single,    // 单按钮
    None       // 无按钮
}
