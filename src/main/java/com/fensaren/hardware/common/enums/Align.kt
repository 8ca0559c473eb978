/*
 * The three horizontal alignment options: left, right and center.
 */
package com.fensaren.hardware.common.enums

enum class Align {
    LEFT,
    RIGHT,
    CENTER
}
