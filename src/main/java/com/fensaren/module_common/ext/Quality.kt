/*
 * Defines two Quality levels, High then Low, so High has ordinal 0.
 */
package com.fensaren.module_common.ext

enum class Quality {
    High,
    Low
}
