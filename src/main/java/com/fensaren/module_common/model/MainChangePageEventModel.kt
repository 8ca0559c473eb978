package com.fensaren.module_common.model

/** The data of a "main_event_change_page" event: the main page to show and, for "web_page", its URL. */
data class MainChangePageEventModel(val mainPage: String?, val webPageUrl: String? = null)
