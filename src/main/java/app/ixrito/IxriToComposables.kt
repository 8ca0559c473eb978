package app.ixrito

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication

object IxriToComposables {
  /**
   * Decoration box for a text field in the get-off stat dialog.
   * Places the inner text field at the end and covers it with a clickable overlay that does nothing.
   */
  val innerTextFieldComposable: @Composable (@Composable () -> Unit) -> Unit = { content ->
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .height(18.dp),
      contentAlignment = Alignment.CenterEnd,
    ) {
      // Drawn first so the overlay declared after it sits on top and takes every tap; swapping the
      // two would let taps reach the text field underneath.
      content()

      // Overlay that consumes clicks without any action
      Box(
        modifier = Modifier
          .fillMaxSize()
          .clickableNoIndication {},
      )
    }
  }
}
