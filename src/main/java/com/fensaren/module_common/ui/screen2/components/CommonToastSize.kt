/*
 * Fixed size choices for a common toast: medium or large.
 */
package com.fensaren.module_common.ui.screen2.components

enum class CommonToastSize {
    MEDIUM, LARGE
}
