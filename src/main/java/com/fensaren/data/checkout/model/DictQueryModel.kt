package com.fensaren.data.checkout.model

import com.google.gson.annotations.SerializedName

/**
 * A dictionary lookup: one item per requested operate value, each with its entries (desc names
 * the entry, remark holds its value).
 */
data class DictQueryModel(
    val items: List<DictQueryItemModel>? = null,
)

data class DictQueryItemModel(
    @SerializedName("dict_values")
    val dictValues: List<DictValueModel>? = null,
)

data class DictValueModel(
    val desc: String = "",
    val remark: String? = null,
)
