package com.fensaren.data.cash_box.model

/**
 * The shop's clerks, for filtering the cash drawer records by the user who did them.
 */
data class ClerkListModel(
    var accounts: List<AccountsModel>? = null,
)

/**
 * One clerk: its [user_id] and the [nickname] shown in the user filter.
 */
data class AccountsModel(
    var user_id: String? = null,
    var nickname: String? = null,
)
