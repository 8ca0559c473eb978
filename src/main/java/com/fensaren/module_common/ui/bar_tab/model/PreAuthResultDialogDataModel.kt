/*
 * Carries a pre-auth result dialog's success flag, title, optional content and amount, and
 * nullable confirm, continue and cancel callbacks.
 */
package com.fensaren.module_common.ui.bar_tab.model

data class PreAuthResultDialogDataModel(
    val isSuccess: Boolean,
    val title: String,
    val content: String? = null,
    val amount: Long? = 0,
    val isOrderClose: Boolean? = false,
    val onConfirmButtonClick: (() -> Unit)? = null,
    val onContinueButtonClick: (() -> Unit)? = null,
    val onCancelButtonClick: (() -> Unit)? = null
)
