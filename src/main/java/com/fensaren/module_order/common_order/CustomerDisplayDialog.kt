/*
 * Draws the dialog that LoadingState holds over the customer display's content, as the main
 * screen draws AppEventHub's dialog over its own.
 */
package com.fensaren.module_order.common_order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement
import com.fensaren.module_order.R
import event.DialogModel
import event.LoadingState
import kotlinx.coroutines.delay

/** How long a dialog stays on the customer display when nobody answers it. */
private const val AUTO_CLOSE_MS = 15_000L

/**
 * Shows LoadingState's dialog, if any: its tip, the line under it and the buttons its arrangement
 * asks for. A button closes the dialog and then runs its action; a dialog left unanswered closes
 * by itself after [AUTO_CLOSE_MS] and runs onAuto.
 */
@Composable
fun CustomerDisplayDialog() {
    val model = LoadingState.dialog.value ?: return
    // Keyed on the dialog itself, so a new dialog gets its own full wait.
    LaunchedEffect(model) {
        delay(AUTO_CLOSE_MS)
        close(model, model.onAuto)
    }
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .width(480.dp)
                .background(Color.White, RoundedCornerShape(12.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text = model.tip, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            if (model.subText.isNotEmpty()) {
                Text(text = model.subText, fontSize = 18.sp, textAlign = TextAlign.Center)
            }
            val cancel: @Composable (Modifier) -> Unit = { modifier ->
                OutlinedButton(onClick = { close(model, model.onLeft) }, modifier = modifier) {
                    Text(stringResource(R.string.common_cancel))
                }
            }
            val confirm: @Composable (Modifier) -> Unit = { modifier ->
                Button(onClick = { close(model, model.onRight) }, modifier = modifier) {
                    Text(stringResource(R.string.common_confirm))
                }
            }
            when (model.arrangement) {
                Screen2TinyButtonArrangement.Horizontal -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    cancel(Modifier.weight(1f))
                    confirm(Modifier.weight(1f))
                }
                Screen2TinyButtonArrangement.Vertical -> {
                    confirm(Modifier.fillMaxWidth())
                    cancel(Modifier.fillMaxWidth())
                }
                Screen2TinyButtonArrangement.Single -> confirm(Modifier.fillMaxWidth())
                Screen2TinyButtonArrangement.None -> {}
            }
        }
    }
}

/** Closes [model] if it is still the one showing, then runs [action]. */
private fun close(model: DialogModel, action: () -> Unit) {
    if (LoadingState.dialog.value !== model) return
    LoadingState.dialog.value = null
    action()
}
