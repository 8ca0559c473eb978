/*
 * One pizza builder step, with every field nullable and the name read from "title".
 */
package com.fensaren.export_db.entity

import com.google.gson.annotations.SerializedName

data class PizzaBuilderStep(
    val id: String?,
    val step_type: Int?,
    @SerializedName("title") val name: String?,
    val sort: Int?,
    val items: List<PizzaBuilderStepItem>?
)
