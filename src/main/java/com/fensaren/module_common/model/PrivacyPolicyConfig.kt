package com.fensaren.module_common.model

/** The privacy policy's entry of the server's global configuration: the web page to show. */
data class PrivacyPolicyConfig(
    val url: String? = null,
)
