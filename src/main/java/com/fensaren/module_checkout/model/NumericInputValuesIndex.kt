package com.fensaren.module_checkout.model

import java.util.regex.Pattern

/**
 * The fields of the key-in card form that the numeric keypad types into (None: no field active).
 * Each field keeps plain digits: [maxLength] caps them, [pattern] tells a complete value,
 * [display] shows them as the card reads (card number in groups of four, expiry as MM/YY).
 */
enum class NumericInputValuesIndex(val maxLength: Int, val pattern: Pattern) {
    None(0, Pattern.compile("")),
    CardNumber(19, Pattern.compile("\\d{13,19}")),
    ExpDate(4, Pattern.compile("(0[1-9]|1[0-2])\\d{2}")),
    CVV(4, Pattern.compile("\\d{3,4}")),
    ZipCode(5, Pattern.compile("\\d{5}"));

    fun display(text: String): String = when (this) {
        CardNumber -> text.chunked(4).joinToString(" ")
        ExpDate -> if (text.length > 2) text.substring(0, 2) + "/" + text.substring(2) else text
        else -> text
    }
}
