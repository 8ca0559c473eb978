/*
 * Enum with four constants, PENDING, SUCCESS, WARN and ERROR, ordinals 0–3.
 */
package com.fensaren.module_common.ui.view

enum class CommonTipsViewType {
    PENDING, SUCCESS, WARN, ERROR
}
