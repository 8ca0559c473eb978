/*
 * Two caller ID type constants that other code selects between.
 */
package com.fensaren.module_common.utils

enum class CallerIDType{
    WhozzCalling,Shenjian
}
