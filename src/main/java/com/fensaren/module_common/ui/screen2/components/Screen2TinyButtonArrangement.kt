/*
 * The same four button arrangements, kept separately for Screen2Tiny.
 */
package com.fensaren.module_common.ui.screen2.components

enum class Screen2TinyButtonArrangement {
    Vertical,  // 竖排
    Horizontal, // 横排
    Single,    // 单按钮
    None       // 无按钮
}
