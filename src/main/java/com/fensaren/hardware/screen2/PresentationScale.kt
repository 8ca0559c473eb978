/*
 * Global sizing state for the second screen, written by addPresentation and read by these helpers.
 */
@file:JvmName("HelpHandPresentationKt")

package com.fensaren.hardware.screen2

import kotlin.math.roundToInt

const val SCREEN_ORDER_FONT_SIZE_SMALL = "small"
const val SCREEN_ORDER_FONT_SIZE_NORMAL = "normal"
const val SCREEN_ORDER_FONT_SIZE_LARGE = "large"

var presentationFontMode = SCREEN_ORDER_FONT_SIZE_LARGE

var presentationScale = 1f

/**
 * With org 16, small mode gives 12 and large mode gives 20. Normal mode or any other value keeps
 * 16.
 */
fun getScaleFontSize(org: Int): Int {
    return if (presentationFontMode == SCREEN_ORDER_FONT_SIZE_SMALL) {
        org - 4
    } else if (presentationFontMode == SCREEN_ORDER_FONT_SIZE_LARGE) {
        org + 4
    } else {
        org
    }
}

/**
 * Rounds to the nearest integer: at scale 0.625, an input of 10 gives 6.25, which becomes 6.
 */
fun getScaleValue(org: Int): Int {
    return (presentationScale * org).roundToInt()
}

/** This size scaled for the second screen, as [getScaleValue]. */
val Int.scaleValue: Int
    @JvmName("scaleValueOf")
    get() = getScaleValue(this)
