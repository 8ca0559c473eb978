/*
 * Shows the empty-state welcome screen when the image list is empty, otherwise the timed image
 * pager.
 */
package com.fensaren.module_common.ui.screen2

import androidx.compose.runtime.Composable
import app.customer.InputState

@Composable
internal fun Screen2WelcomePage(state: InputState, welcomeList:List<String>,imageUrl: String?="") {
    if (welcomeList.isEmpty()) {
        Screen2Empty(state,imageUrl)
    } else {
        Screen2Pager(welcomeList)
    }
}
