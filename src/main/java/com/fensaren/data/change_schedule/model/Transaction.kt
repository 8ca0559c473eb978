/*
 * Holds a shift's summary counts and money totals, each read by Gson from the JSON key named in
 * its SerializedName annotation.
 */
package com.fensaren.data.change_schedule.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and Gson keeps those
 * defaults for missing keys; only the two top-up totals are nullable, so an explicit JSON null
 * reaches callers as null.
 */
data class Transaction(@SerializedName("average_income") val averageIncome: Long = 0L,
                       @SerializedName("checkout_times") val checkout_Times: Int = 0,
                       @SerializedName("refund_dishes_number") val refundDishesNumber: Int = 0,
                       @SerializedName("refund_times") val refundTimes: Int = 0,
                       @SerializedName("sold_dishes_number") val soldDishesNumber: Int = 0,
                       @SerializedName("sold_category_number") val soldCategoryNumber: Int = 0,
                       @SerializedName("top_up_amount") val topUpAmount: Long? = 0L,
                       @SerializedName("top_up_cash_amount") val topUpCashAmount : Long? = 0L)
