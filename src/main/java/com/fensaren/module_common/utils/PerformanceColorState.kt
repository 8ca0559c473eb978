/*
 * Three performance color states: normal, warning and danger.
 */
package com.fensaren.module_common.utils

enum class PerformanceColorState {
    NORMAL, WARNING, DANGER
}
