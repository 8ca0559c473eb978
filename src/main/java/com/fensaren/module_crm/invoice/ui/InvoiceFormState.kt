package com.fensaren.module_crm.invoice.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * The Israeli invoice's customer form as Compose state: the customer's name, contact and id
 * fields, and the required-field message of each id field and of the phone.
 */
class InvoiceFormState {
    private val customerName = mutableStateOf("")
    private val email = mutableStateOf("")
    private val phone = mutableStateOf("")
    private val phoneError = mutableStateOf("")
    private val companyId = mutableStateOf("")
    private val companyIdError = mutableStateOf("")
    private val individualId = mutableStateOf("")
    private val individualIdError = mutableStateOf("")

    fun customerName(): MutableState<String> = customerName

    fun email(): MutableState<String> = email

    fun phone(): MutableState<String> = phone

    fun phoneError(): MutableState<String> = phoneError

    fun companyId(): MutableState<String> = companyId

    fun companyIdError(): MutableState<String> = companyIdError

    fun individualId(): MutableState<String> = individualId

    fun individualIdError(): MutableState<String> = individualIdError
}
