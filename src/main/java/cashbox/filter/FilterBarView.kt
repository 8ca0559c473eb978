/*
 * Draws the cash-box filter bar and its dropdown-style chip, and builds the note options, all from
 * one shared CashBoxViewModel. FilterBarView gets the view model and hands its selected account,
 * clerks, selected option name and custom note to the child filter views. FilterItemView draws a
 * fixed-size chip whose colors follow selected and whose arrow follows isExpanded.
 * buildSelectionOptions reads the same selected option name to decide which pay option lists the
 * notes filter receives.
 */
package cashbox.filter

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun FilterItemView(selected: Boolean,
                  selectedType:String,
                  isExpanded:Boolean,) {
    // The chip is a fixed 32 by 140 dp. When selected it gets an accent border and a white
    // background; otherwise it uses the normal border and field background.
    Box(
        modifier = Modifier
            .height(32.dp)
            .width(140.dp)

            .border(
                1.dp,
                if (selected) AppColors2.accent()  else AppColors2.borderColor(),
                AppShapes.rounded()
            )
            .background(if (selected) Color.White else AppColors2.fieldBackground())
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank selectedType is replaced by the common_select string before typeLabel runs,
            // so an empty selection still shows text.
            var type = selectedType
            type = type.ifBlank { stringResource(R.string.common_select) }
            val nameTo = typeLabel(type)

            // The color checks the original selectedType, not the substituted type, so the
            // fallback label is drawn in the placeholder color.
            Text(
                text =nameTo,
                style = AppTypography.body().copy(
                    color = if (selectedType.isBlank()) AppColors2.placeholderText() else AppColors2.textPrimary()
                ),
                textAlign = TextAlign.Center
            )
            // The arrow points up while expanded and down while collapsed.
            Image(
                painter = painterResource(
                    id = if (isExpanded) R.drawable.ic_drop_arrow_up
                    else R.drawable.ic_drop_arrow_down
                ),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .padding(start = 4.dp)
            )
        }
    }
}


@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FilterBarView() {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so state is
    // shared with other callers under the same owner.
    val viewModel = viewModel<CashBoxViewModel>()
    Row(
        modifier = Modifier
            .height(52.dp)
            .background(Color.White)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        FilterDateView()
        FilterUserView(stringResource(R.string.common_name), viewModel.getSelectedAccount(),viewModel.getClerks())
        // These two keys are the only values buildSelectionOptions matches; any other selection
        // makes it return both lists.
        FilterTypeView(stringResource(R.string.common_type), viewModel.getSelectedOptionName(), listOf("pay_in", "pay_out"))

        ShowFilterNote(stringResource(R.string.common_notes),viewModel.getCustomNote(), buildSelectionOptions(viewModel))
    }
}

// Options for the selected pay type; both pay-in and pay-out options when no single type is selected
fun buildSelectionOptions(viewModel: CashBoxViewModel): List<String> {
    // Each list is the header key, then the option enums without "others", then the others-reason
    // key. When an enum is null or empty, the option's name is used. For example, enums "cash" and
    // "others" plus a nameless-enum option "Tips" give pay_in, cash, Tips, pay_in_others_reason.
    val payInList = buildList {
        add("pay_in")
        addAll(
            viewModel.getPayInOptions()
                .filterNot { it.enum == "others" }
                .map { it.enum.orEmpty().ifEmpty { it.name } }
        )
        add("pay_in_others_reason")
    }
    val payOutList = buildList {
        add("pay_out")
        addAll(
            viewModel.getPayOutOptions()
                .filterNot { it.enum == "others" }
                .map { it.enum.orEmpty().ifEmpty { it.name } }
        )
        add("pay_out_others_reason")
    }
    // A blank or unknown selection joins both lists, pay-in first.
    return when (viewModel.getSelectedOptionName().value) {
        "pay_in" -> payInList
        "pay_out" -> payOutList
        else -> payInList + payOutList
    }
}
