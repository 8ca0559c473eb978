package com.fensaren.module_login.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_login.R
import ui.common.commonDialog

/**
 * Tells the user who has just signed in that their account may not log in to the POS (the login
 * permission is missing); shown while [show] is true, closed by its button.
 */
@Composable
fun NoPermissionDialog(show: MutableState<Boolean>) {
    commonDialog(
        visible = show.value,
        message = stringResource(id = R.string.user_no_permission),
        confirmText = stringResource(id = R.string.common_ok),
        arrangement = ButtonArrangement.Single,
        onConfirm = { show.value = false },
        onDismissRequest = { show.value = false },
    )
}
