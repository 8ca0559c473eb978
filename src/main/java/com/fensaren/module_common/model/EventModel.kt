package com.fensaren.module_common.model

/** An event sent through the app's event flows: its name and the value that goes with it. */
data class EventModel(val event: String? = null, val data: Any? = null)
