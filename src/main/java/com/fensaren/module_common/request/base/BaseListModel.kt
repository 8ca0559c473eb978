package com.fensaren.module_common.request.base

/**
 * A list page inside a BaseModel envelope: the page's [items] and the [total] number of items over all pages.
 */
data class BaseListModel<T>(
    val items: List<T>? = null,
    val total: Int? = null,
)
