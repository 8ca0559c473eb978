package com.fensaren.module_common.model

/** One choice of a filter or picker: the [label] shown and the [value] sent. */
data class LabelValueBean(
    val label: String,
    val value: String,
)
