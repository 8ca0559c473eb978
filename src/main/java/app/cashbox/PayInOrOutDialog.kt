/*
 * Builds a modal dialog for entering a cash amount against a chosen note, for the `type` string
 * passed in. The dialog has a title, a left pane of note options with Add/Edit or Cancel/Done
 * buttons, and a right pane with an amount display over a calculator keypad. Each composable gets
 * CashBoxViewModel through viewModel(), so under one store owner they all share one instance. That
 * instance holds the shared state: the selected note index (-1 for none), the selection mode flag,
 * the note type, the adding flag and a pending list of custom notes. Only PayInOrOutDialog gates
 * on isShow; the other panes compose whenever it does.
 */
package app.cashbox

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.calculator.CalculatorKeys
import app.calculator.keyboard.CalculatorInputController
import app.calculator.keyboard.CommonCalculatorView
import app.ext.clickableNoIndication
import cashbox.filter.typeLabel
import ui.common.CommonDashDivider
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import com.fensaren.data.cash_box.model.PayInOutOptionList
import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel

/**
 * Right-hand pane: a framed field showing the model's showText, with a keypad below that gets the
 * same CalculatorOutputModel. The keypad's OK key is the only route to onClick here.
 * CalculatorValueCallback receives both onClick and the model, so the submit call and the display
 * work from one object.
 */
@Composable
fun InputView(
    calculator: CalculatorOutputModel,
    onClick: (type: String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 34.dp)
            .padding(horizontal = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.common_amount),
                style = AppTypography.label().copy(color = AppColors2.textPrimary()),
            )
            Box(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .fillMaxWidth()
                    .height(50.dp)
                    .border(
                        width = 1.dp,
                        color = AppColors2.border(),
                        shape = AppShapes.card
                    )
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) {
                // Shows the current text of the model that is also handed to the keypad below.
                Text(
                    calculator.showText.value,
                    style = AppTypography.display().copy(color = AppColors2.textPrimary())
                )
            }
        }

        Box(
            modifier = Modifier
                .padding(top = 15.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The keys from getDoneKeys are passed to the keypad as its special-key list.
            val keys: ArrayList<CalculatorSpecialModel> = CalculatorKeys.getDoneKeys()

            // The controller exists only to carry the listener. Its OK-click handler wraps onClick
            // and the calculator model in a CalculatorValueCallback.
            val controller = CalculatorInputController().apply {
                listenerBuilder = CalculatorInputController.ListenerBuilder().apply {
                    onOkClick(
                        CalculatorValueCallback(
                            onValue = onClick,
                            model = calculator
                        )
                    )
                }
            }

            CommonCalculatorView(
                calculatorOutputModel = calculator,
                calculatorHelper = controller,
                calculatorSpecialList = keys
            )
        }
    }
}

/**
 * One selectable note row. `selected` switches the border, background and text colours between the
 * primary and neutral schemes, and a tap is only reported through onClick, so the caller decides
 * what selection means. The delete icon depends on the view model's isOptionSelected for this
 * note, which is a separate test from the `selected` flag.
 */
@Composable
fun NotesItemView(note: PayInOutOptionList, selected: Boolean, onClick: () -> Unit) {
    val cashBoxVm = viewModel<CashBoxViewModel>()
    Box(
        modifier = Modifier
            .height(50.dp)
            .fillMaxWidth()
            .clickableNoIndication(onClick = onClick)
            .border(
                width = 1.dp,
                color = if (selected) AppColors2.primary() else AppColors2.border(),
                shape = AppShapes.card
            )
            .background(if (selected) Color.White else AppColors2.inactiveBackground()),
        contentAlignment = Alignment.CenterEnd
    ) {
        // The 36dp end padding keeps the label clear of the delete icon drawn at the end of the
        // row.
        Text(
            cashBoxVm.resolveOptionLabel(note),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 36.dp),
            style = AppTypography.body().copy(color = if (selected) AppColors2.primary() else AppColors2.textPrimary())
        )
        if (cashBoxVm.isOptionSelected(note)) {
            Image(
                painterResource(R.drawable.ic_common_delete_price),
                modifier = Modifier
                    .padding(end = 16.dp)
                    .clickableNoIndication {
                        // The selection index is reset to -1 before the note is deleted, so no row
                        // stays highlighted by a position the deletion may shift.
                        cashBoxVm.getSelectedNoteIndex().value = -1
                        cashBoxVm.deleteCustomNote(note)
                    },
                contentDescription = null
            )
        }
    }
}

/**
 * Left pane, fixed at 404dp wide: a header with the notes title and the operation buttons, then a
 * scrolling list of note rows. Selection is kept as a position in noteList inside the view model.
 * For example, tapping the third row sets the index to 2, and each row recomposes by comparing its
 * own index with that value.
 */
@Composable
fun NotesView(noteList : List<PayInOutOptionList>, type : String) {
    val cashBoxVm = viewModel<CashBoxViewModel>()
    Column(
        modifier = Modifier
            .width(404.dp)
            .fillMaxHeight()
            .padding(top = 21.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Row(
            modifier = Modifier
                .height(26.dp)
                .padding(start = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(painterResource(R.drawable.ic_star_logo), null, modifier = Modifier.size(16.dp))
            Text(
                stringResource(R.string.common_notes),
                style = AppTypography.label().copy(color = AppColors2.textPrimary())
            )

            // The buttons get the same noteList and type, so Edit can copy this exact list into
            // the view model.
            OperationButtons(noteList, type)
        }

        Spacer(modifier = Modifier.height(12.dp))

        // verticalScroll comes before the paddings, so the 40dp margins lie inside the scrolled
        // content and the last row can scroll clear of the bottom edge.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(bottom = 40.dp)
                .padding(horizontal = 40.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            noteList.forEachIndexed { index, note ->
                val selected = cashBoxVm.getSelectedNoteIndex().value == index
                NotesItemView(note = note, selected) { cashBoxVm.getSelectedNoteIndex().value = index }
            }
        }
    }
}

/**
 * Shows Cancel and Done while the view model's selection mode flag is true, and Add and Edit
 * otherwise. Each button acts only by writing view-model state or calling a view-model method.
 */
@Composable
private fun OperationButtons(noteList: List<PayInOutOptionList>, type: String) {
    val cashBoxVm = viewModel<CashBoxViewModel>()
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomEnd) {
        Row(
            modifier = Modifier.padding(end = 40.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (cashBoxVm.getSelectionMode().value) {
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 60.dp)
                        .fillMaxHeight()
                        .border(
                            width = 1.dp,
                            color = AppColors2.primary(),
                            shape = AppShapes.button
                        )
                        .background(Color.White)
                        .clickableNoIndication {
                            // Cancel leaves selection mode: it clears the note type to an empty
                            // string, drops the mode flag and resets the selection index to -1.
                            cashBoxVm.getNoteType().value = ""
                            cashBoxVm.getSelectionMode().value = false
                            cashBoxVm.getSelectedNoteIndex().value = -1
                        }
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.common_cancel),
                        style = AppTypography.button().copy(color = AppColors2.primary())
                    )
                }
                // Done hands the edits to saveCustomNote. No mode flag or index is changed here.
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 60.dp)
                        .fillMaxHeight()
                        .border(
                            width = 1.dp,
                            color = AppColors2.primary(),
                            shape = AppShapes.button
                        )
                        .background(Color.White)
                        .clickableNoIndication { cashBoxVm.saveCustomNote() }
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.calculator_done),
                        style = AppTypography.button().copy(color = AppColors2.primary())
                    )
                }
            } else {
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 60.dp)
                        .fillMaxHeight()
                        .border(
                            width = 1.dp,
                            color = AppColors2.primary(),
                            shape = AppShapes.button
                        )
                        .background(Color.White)
                        .clickableNoIndication {
                            // Add records which type's list is being extended and raises the
                            // adding flag. Selection mode stays off.
                            cashBoxVm.getNoteType().value = type
                            cashBoxVm.getAddingNote().value = true
                        }
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.common_add),
                        style = AppTypography.button().copy(color = AppColors2.primary())
                    )
                }
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 60.dp)
                        .fillMaxHeight()
                        .border(
                            width = 1.dp,
                            color = AppColors2.primary(),
                            shape = AppShapes.button
                        )
                        .background(Color.White)
                        .clickableNoIndication {
                            // Edit first clears any selection, then copies the current noteList
                            // into the pending list. Clearing before addAll stops repeated edits
                            // from stacking copies: three notes stay three instead of becoming six
                            // on a second press.
                            cashBoxVm.getSelectedNoteIndex().value = -1
                            cashBoxVm.getNoteType().value = type
                            cashBoxVm.getPendingCustomNotes().clear()
                            cashBoxVm.getPendingCustomNotes().addAll(noteList)
                            cashBoxVm.getSelectionMode().value = true
                        }
                        .padding(horizontal = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.common_edit),
                        style = AppTypography.button().copy(color = AppColors2.primary())
                    )
                }
            }
        }
    }
}

/**
 * Whole dialog for one type. It composes only while isShow is true and titles itself with
 * typeLabel(type). Below a dashed divider, it lays the notes pane and the calculator pane side by
 * side. A keypad submit goes to PayInOutSubmitAction with the view model, type, calculator,
 * context and isShow. The close icon goes to ShiftInputResetAction with isShow and the view model.
 */
@Composable
fun PayInOrOutDialog(isShow: MutableState<Boolean>, type: String, noteList: List<PayInOutOptionList>) {
    if (isShow.value) {
        val cashBoxVm = viewModel<CashBoxViewModel>()
        // remember sits inside the isShow branch. When the dialog closes, the model leaves the
        // composition, so the next opening starts with a fresh CalculatorOutputModel rather than
        // the last amount.
        val calculator = remember { CalculatorOutputModel() }
        val context = LocalContext.current

        // Turning off usePlatformDefaultWidth keeps the 812 by 467dp card from being narrowed to
        // the platform dialog width. Any dismiss request both hides the dialog and resets the note
        // selection index to -1, so the next opening shows no row selected.
        Dialog(
            onDismissRequest = { isShow.value = false; cashBoxVm.getSelectedNoteIndex().value = -1 },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            Box(
                modifier = Modifier.fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                // The empty click handler makes the card consume taps itself without doing
                // anything.
                Box(
                    modifier = Modifier
                        .size(812.dp, 467.dp)
                        .background(Color.White, AppShapes.card)
                        .clickableNoIndication {},
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // typeLabel turns the type string passed in into the title text.
                        Text(
                            text = typeLabel(type),
                            modifier = Modifier
                                .padding(top = 40.dp, bottom = 14.dp)
                                .fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = AppTypography.title().copy(color = AppColors2.textPrimary())
                        )

                        CommonDashDivider()

                        Row(
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // NotesView takes its fixed 404dp, a 1dp dashed line separates the
                            // panes, and InputView fills the rest of the row.
                            NotesView(noteList, type)
                            CommonDashDivider(modifier = Modifier
                                .fillMaxHeight()
                                .width(1.dp))
                            InputView(
                                calculator = calculator,
                                onClick = PayInOutSubmitAction(
                                    viewModel = cashBoxVm,
                                    type = type,
                                    output = calculator,
                                    context = context,
                                    showDialog = isShow,
                                )
                            )
                        }
                    }
                    // Drawn after the Column in the same Box, the close icon sits over the content
                    // at the card's top-end corner.
                    Image(
                        painterResource(R.drawable.icon_common_dialog_close),
                        modifier = Modifier
                            .padding(24.dp)
                            .size(22.dp)
                            .align(Alignment.TopEnd)
                            .clickableNoIndication(
                                onClick = ShiftInputResetAction(
                                    showDialog = isShow,
                                    viewModel = cashBoxVm,
                                )
                            ),
                        contentDescription = null
                    )
                }
            }
        }
    }
}
