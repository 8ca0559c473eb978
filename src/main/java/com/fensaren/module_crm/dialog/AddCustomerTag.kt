/*
 * Renders the tag input of a customer form: a label, a bordered 32dp row holding up to two tag
 * chips, a text field capped at 20 characters, and an arrow that toggles. Almost everything reads
 * and writes the shared CustomerFormState. Its isLoading flag drives the accent border and the up
 * or down arrow, and it is set by tapping the row, focusing the field, typing, pressing Done, or
 * tapping the arrow. Each edit to the field is passed to CRMViewModel.filterTagList with the
 * current text. A DisposableEffect clears isLoading, the tag name and the filter when the section
 * goes inactive or leaves composition.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.customer.state.CustomerFormState
import app.ext.clickableNoIndication
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_crm.R
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

// Tag section of the add-customer dialog: the selected tags, a search field and an expand arrow.
@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun AddCustomerTag(
    modifier: Modifier = Modifier,
    state: CustomerFormState,
    bringIntoViewRequester: BringIntoViewRequester
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so filterTagList
    // acts on the same CRMViewModel that other composables under that owner use.
    val crmViewModel: CRMViewModel = viewModel()
    val scope = rememberCoroutineScope()
    // The keyboard controller can be null, which is why the Done action calls hide() through a
    // safe call.
    val controller = LocalSoftwareKeyboardController.current

    // Keyed on a single Boolean, so onDispose runs each time the combined flag changes value and
    // when this section leaves composition, resetting loading, tag colour and the tag list unless
    // the flag has just turned on.
    val tagActive = state.isLoading || state.tagColor.focused.value
    DisposableEffect(key1 = tagActive) {
        onDispose {
            // tagActive is the value captured when this effect started, while the right-hand side
            // reads the state again at dispose time. For example, if the captured value is false
            // and the flag is now true, both sides are false and nothing is reset. If the captured
            // value is true, the reset always runs.
            if (tagActive || !(state.isLoading || state.tagColor.focused.value)) {
                state.isLoading = false
                state.tagColor.setTagName("")
                crmViewModel.filterTagList(state, "")
            }
        }
    }

    Column(
        modifier = modifier
            .padding(start = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(id = R.string.customer_new_tag),
            modifier = Modifier.wrapContentSize(),
            textAlign = TextAlign.End,
            style = AppTypography.labelStyle().copy(color = AppColors2.labelTextColor())
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .onPlaced {
                        // Only the first placement with a non-zero width is stored on the shared
                        // state. Later re-placements keep that first window rectangle.
                        if (state.bounds.width == 0f) {
                            state.bounds = it.boundsInWindow()
                        }
                    }
                    .fillMaxSize()
                    .border(
                        1.dp,
                        if (state.isLoading) AppColors2.accentColor() else AppColors2.borderColor(),
                        AppShapes.borderShape()
                    )
                    .clickableNoIndication {
                        // Tapping anywhere on the bordered row only sets isLoading to true.
                        // Closing it happens through the arrow or the dispose reset.
                        state.isLoading = true
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The chips and the text field share at most 150dp. The field's weight(1f, false)
                // lets it take leftover space without forcing the row to fill that limit.
                Row(
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .widthIn(max = 150.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With zero, one or two tags, every tag is shown. With more, only the first
                    // and last are shown; for 5 tags, indices 0 and 4. The real index is passed so
                    // TagItem refers to the tag's position in the full list.
                    if (state.tags.size <= 2) {
                        repeat(state.tags.size) {
                            TagItem(state, state.tags[it], it)
                        }
                    } else {
                        TagItem(state, state.tags[0], 0)
                        TagItem(state, state.tags[state.tags.size - 1], state.tags.size - 1)
                    }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        modifier = Modifier
                            .weight(1f, false)
                            .onFocusEvent {
                                if (it.isFocused) {
                                    // modified holds the focus state from the previous event. So
                                    // gaining focus sets isLoading only when the field was not
                                    // already focused, and repeated focused events do not force it
                                    // back on.
                                    if (!state.modified) {
                                        state.isLoading = true
                                    }
                                    // Every focused event asks the requester to scroll this
                                    // section into view, so the field is not hidden behind the
                                    // keyboard.
                                    scope.launch {
                                        bringIntoViewRequester.bringIntoView()
                                    }
                                }
                                // The current focus is recorded here, after the check above, so
                                // the next event compares against it.
                                state.modified = it.isFocused
                            }
                    ) {
                        BasicTextField(
                            value = state.gender.value,
                            onValueChange = {
                                if (it.length > 20) {
                                    // Input longer than 20 characters is cut to its first 20; a
                                    // 25-character paste keeps characters 0 to 19.
                                    state.gender.value = it.substring(0, 20)
                                } else {
                                    state.gender.value = it
                                }
                                if (state.gender.value.isNotEmpty()) {
                                    // Non-empty text turns isLoading on, but clearing the field
                                    // leaves it unchanged. The filter call below still runs with
                                    // the empty string.
                                    state.isLoading = true
                                }
                                crmViewModel.filterTagList(state, state.gender.value)
                            },
                            modifier = Modifier
                                .fillMaxWidth(),
                            textStyle = AppTypography.inputStyle().copy(color = AppColors2.inputTextColor()),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Sentences,
                                autoCorrect = true,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(onDone = {
                                controller?.hide()
                                state.isLoading = true
                            }),
                            singleLine = true,
                            maxLines = 1,
                            visualTransformation = VisualTransformation.None,
                            cursorBrush = SolidColor(AppColors2.accentColor()),
                            decorationBox = { innerTextField -> innerTextField() }
                        )
                    }
                }
                // The arrow area is at least 24dp wide. With weight(1f, false) it can also take
                // leftover width in the row without being forced to.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .widthIn(min = 24.dp)
                        .weight(1f, false)
                        .clickableNoIndication {
                            // This is the only control that both opens and closes. It scrolls the
                            // section into view only when the flag turns on.
                            state.isLoading = !state.isLoading
                            if (state.isLoading) {
                                scope.launch {
                                    bringIntoViewRequester.bringIntoView()
                                }
                            }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // The icon mirrors isLoading: a blue up arrow while it is true, a black down
                    // arrow otherwise.
                    Image(
                        painter = painterResource(id = if (state.isLoading) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .size(16.dp)
                            .align(Alignment.CenterEnd)
                    )
                }
            }
        }

    }
}
