/*
 * Maps currency codes to display symbols, each carrying its own leading or trailing space.
 */
package com.fensaren.module_common.utils

enum class PriceStrCurrencySymbolEnum(val symbol: String) {
    MYR("RM "),
    VND(" ₫"),
    THB("฿ "),
    IDR("Rp "),
    TRY(" TL"),
    PHP("₱ "),
    USD("$ "),
    USN("$ ");

    companion object {
        fun findSymbolByCurrency(currency: String): String {
            // Exact, case-sensitive match on the constant name; an unknown code such as "EUR"
            // returns an empty string.
            return PriceStrCurrencySymbolEnum.values().firstOrNull { it.name == currency }?.symbol.orEmpty()
        }
    }
}
