/*
 * The payment-terminal brands a shop can add, in the order the brand menu lists them (sort).
 */
package com.fensaren.data.shop.model

enum class TerminalBrandInfo(
    val brandName: String,
    val sort: Int,
    val defaultPort: String?,
) {
    PAX("PAX", 1, "10009"),
    ADY_PAX("Adyen PAX", 2, null),
}

/**
 * The brands in menu order.
 */
val terminalBrandInfoList: List<TerminalBrandInfo>
    @JvmName("terminalBrandInfoListOf")
    get() = TerminalBrandInfo.entries.sortedBy { it.sort }

fun getTerminalBrandInfoList(): List<TerminalBrandInfo> = terminalBrandInfoList
