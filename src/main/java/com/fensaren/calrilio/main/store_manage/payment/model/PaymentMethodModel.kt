package com.fensaren.calrilio.main.store_manage.payment.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.annotations.SerializedName

//{"enum":"cash","is_open":false,"is_enum":false,"name":"Cash"}
data class PaymentMethodModel(
    val enum: String? = "",
    val method_enum: String? = "",
    @SerializedName("is_enum")
    val isEnum: Boolean? = false,
    @SerializedName("is_open")
    val is_open: MutableState<Boolean> = mutableStateOf(true),
    val name: MutableState<String> = mutableStateOf("")
)
