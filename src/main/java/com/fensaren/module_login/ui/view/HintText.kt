package com.fensaren.module_login.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppTypography

/**
 * The shop's own line of text (the organisation setting's custom_text), shown over the login
 * screen's background.
 */
@Composable
internal fun HintText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.padding(horizontal = 24.dp, vertical = 16.dp),
        style = AppTypography.bodySmall().copy(color = Color.White.copy(alpha = 0.6f)),
        textAlign = TextAlign.Center
    )
}
