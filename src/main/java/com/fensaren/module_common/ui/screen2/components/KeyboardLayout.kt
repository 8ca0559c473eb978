/*
 * Two keyboard layout options, vertical or horizontal, chosen by callers.
 */
package com.fensaren.module_common.ui.screen2.components

/**
 * 布局方式
 */
enum class KeyboardLayout {
    VERTICAL, HORIZONTAL
}
