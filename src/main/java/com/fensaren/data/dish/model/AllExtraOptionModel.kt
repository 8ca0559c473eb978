package com.fensaren.data.dish.model

import com.fensaren.export_db.entity.ExtraModel

/** The shop's extra options of one type ("needing" or "option"). */
data class AllExtraOptionModel(
    val items: List<ExtraModel>? = null,
)
