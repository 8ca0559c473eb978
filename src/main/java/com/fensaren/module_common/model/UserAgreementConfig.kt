package com.fensaren.module_common.model

/** The user agreement's entry of the server's global configuration: the web page to show. */
data class UserAgreementConfig(
    val url: String? = null,
)
