/*
 * Fixed size choices for a common toast: medium, large or the largest (MAX).
 */
package com.fensaren.module_common.ui.screen2.components

enum class CommonToastSize {
    MEDIUM, LARGE, MAX
}
