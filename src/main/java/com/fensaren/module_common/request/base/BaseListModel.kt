package com.fensaren.module_common.request.base

/**
 * A list page inside a BaseModel envelope: the page's [items].
 */
data class BaseListModel<T>(
    val items: List<T>? = null,
)
