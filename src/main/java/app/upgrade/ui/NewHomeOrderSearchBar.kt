package app.upgrade.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_home.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/*
 * The search field of the home's order search, also used by the table search.
 */

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun NewHomeOrderSearchBar(
    hint: String,
    width: Dp,
    searchKeyword: MutableState<String>,
    onSearch: () -> Unit,
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()

    val focusRequester = remember { FocusRequester() }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val localView = LocalView.current

    // Keyed on a remembered requester, so focus is requested once each time the bar enters
    // composition, not on every recomposition.
    LaunchedEffect(focusRequester) {
        focusRequester.requestFocus()
    }

    val searchBarModifier = Modifier
        .width(width)
        .height(40.dp)
        .bringIntoViewRequester(bringIntoViewRequester)
        .clip(AppShapes.search())
        .background(Color.White)
        .padding(start = 16.dp, end = 4.dp)
        .onFocusChanged { focusState ->
            if (focusState.isFocused.not()) {
                // Runs whenever focus leaves the field, including the clearFocus calls from the
                // IME search action and the clear button below.
                KeyboardUtils.hideSoftInput(localView)
            }
        }
        .onFocusEvent { focusState ->
            if (focusState.isFocused) {
                scope.launch {
                    // Each focus event launches its own request, so a burst of focus events within
                    // 250 ms schedules one bringIntoView per event.
                    delay(250)
                    bringIntoViewRequester.bringIntoView()
                }
            }
        }
        .focusRequester(focusRequester)

    Row(
        modifier = searchBarModifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_search_32),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )

        val textStyle = AppTypography.body().copy(color = AppColors2.textPrimary())
        val keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            autoCorrect = true,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Search
        )
        // Keyboard and focus are dropped before onSearch runs, so the callback sees the field
        // already unfocused.
        val keyboardActions = KeyboardActions(
            onSearch = {
                keyboardController?.hide()
                focusManager.clearFocus()
                onSearch()
            }
        )

        BasicTextField(
            value = searchKeyword.value,
            onValueChange = {
                searchKeyword.value = it
                onSearch()
            },
            modifier = Modifier.weight(1f),
            textStyle = textStyle,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            maxLines = 1,
            cursorBrush = SolidColor(AppColors2.cursor()),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.TopStart) {
                    // The hint is drawn only while the keyword is empty and shares the Box with
                    // the field, so typed text replaces it in place.
                    if (searchKeyword.value.isEmpty()) {
                        Text(
                            text = hint,
                            style = AppTypography.body().copy(color = AppColors2.hint()),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                    innerTextField()
                }
            }
        )

        // The clear button exists only for a non-empty keyword. Tapping it empties the keyword and
        // still calls onSearch, so the callback also runs with "".
        if (searchKeyword.value.isNotEmpty()) {
            Image(
                painter = painterResource(R.drawable.ic_clear_black_24),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickableNoIndication {
                        searchKeyword.value = ""
                        keyboardController?.hide()
                        focusManager.clearFocus()
                        onSearch()
                    }
            )
        }
    }
}
