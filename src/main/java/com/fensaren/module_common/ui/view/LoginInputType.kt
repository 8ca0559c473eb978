package com.fensaren.module_common.ui.view

/** What a login input field holds, which sets its keyboard and masking: Account, Password or Phone. */
enum class LoginInputType {
    Account,
    Password,
    Phone,
}
