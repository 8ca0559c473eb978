package com.fensaren.module_common.ui.screen2.components

/**
 * Screen2Tiny 的类型枚举
 */
enum class Screen2TinyType {
    /**
     * 成功状态
     */
    Success
}
