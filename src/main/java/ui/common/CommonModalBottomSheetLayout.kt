/*
 * Wraps Material's ModalBottomSheetLayout with a remembered sheet state, a coroutine scope, 12dp
 * rounded top corners and no elevation. The same state and scope go to both the sheet content and
 * the screen content, so either side can open or close the sheet. A back press while the sheet is
 * fully expanded hides it. Unless a custom confirmStateChange is given, the half-expanded state is
 * both skipped and refused. expandSheet opens the sheet from one of the supplied coroutines.
 */
package ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.contentColorFor
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@ExperimentalMaterialApi
@Composable
fun CommonModalBottomSheetLayout(
    modifier: Modifier = Modifier,
    value: ModalBottomSheetValue = ModalBottomSheetValue.Hidden,
    confirmStateChange: ((ModalBottomSheetValue) -> Boolean)? = null,
    sheetBackgroundColor: Color = MaterialTheme.colors.surface,
    sheetContentColor: Color = contentColorFor(backgroundColor = sheetBackgroundColor),
    sheetContent: @Composable (sheetState: ModalBottomSheetState, coroutineScope: CoroutineScope) -> Unit,
    content: @Composable (sheetState: ModalBottomSheetState, coroutineScope: CoroutineScope) -> Unit,
) {
    // A custom confirmStateChange also turns skipHalfExpanded off, so the caller's callback alone
    // decides every transition, including ones into half-expanded.
    val sheetState = rememberModalBottomSheetState(
        initialValue = value,
        // By default the sheet never settles half-expanded
        confirmValueChange = confirmStateChange ?: { it != ModalBottomSheetValue.HalfExpanded },
        skipHalfExpanded = confirmStateChange == null,
    )
    // The scope belongs to this composition, so launched show or hide jobs are cancelled when the
    // layout leaves it.
    val coroutineScope = rememberCoroutineScope()
    // Back is caught only when the sheet is Expanded. When the sheet is hidden or half-expanded,
    // the press goes to other handlers.
    BackHandler(enabled = sheetState.currentValue == ModalBottomSheetValue.Expanded) {
        coroutineScope.launch { sheetState.hide() }
    }
    val sheetShape = RoundedCornerShape(
        topStart = 12.dp,
        topEnd = 12.dp,
        bottomEnd = 0.dp,
        bottomStart = 0.dp,
    )
    // Both lambdas get the same sheetState and coroutineScope, so a change made from one side is
    // seen by the other.
    ModalBottomSheetLayout(
        sheetContent = { sheetContent(sheetState, coroutineScope) },
        modifier = modifier,
        sheetState = sheetState,
        sheetShape = sheetShape,
        sheetElevation = 0.dp,
        sheetBackgroundColor = sheetBackgroundColor,
        sheetContentColor = sheetContentColor,
    ) {
        content(sheetState, coroutineScope)
    }
}

/**
 * Must be called from a coroutine, such as the scope handed to sheetContent and content.
 * (show() opens fully when half-expanding is skipped, as it is by default.)
 */
suspend fun ModalBottomSheetState.expandSheet() {
    // With a custom confirmStateChange, half-expanding isn't skipped, so this may stop
    // half-expanded instead of fully open.
    show()
}
