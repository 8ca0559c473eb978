/*
 * One top-up (reload) rule: the amount paid, how it is paid and what it rewards.
 */
package com.fensaren.data.crm.model

data class TopUpRuleModel(
    var id: String? = null,
    var name: String? = null,
    var enum: String? = null,
    var method_enum: String? = null,
    var amount: Long? = null,
    var reward_items: List<TopUpRewardItemModel>? = null,
    var status: String? = null,
    // The company, country and currency the rule belongs to; a top-up order by the rule sends them.
    var company_id: String? = null,
    var country: String? = null,
    var currency: String? = null,
)

/**
 * One reward of a top-up rule: an amount added to the wallet, or a coupon.
 */
data class TopUpRewardItemModel(
    // amount / coupon
    var type: String? = null,
    var name: String? = null,
    var amount: Long? = null,
    var quantity: Long? = null,
)

fun TopUpRuleModel.getRewardItems(): List<TopUpRewardItemModel> = reward_items.orEmpty()

/**
 * The rewards' names on one line.
 */
fun TopUpRuleModel.getRewardContent(): String =
    getRewardItems().joinToString(", ") { it.getRewardContent() }

fun TopUpRewardItemModel.getRewardContent(): String = name.orEmpty()

/**
 * The wallet amount the rule rewards: the sum of its amount rewards.
 */
fun TopUpRuleModel.getRewardAmount(): Long =
    getRewardItems().filter { it.type == "amount" }.sumOf { it.amount ?: 0L }
