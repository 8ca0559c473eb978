package ext

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The 16dp margin that a list page keeps around its panels, over the page background. */
fun Modifier.pagePadding(): Modifier = this.padding(16.dp)
