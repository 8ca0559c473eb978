/*
 * Draws the column of special keys from viewModel.getSpecialKeys(), one CommonButton for each,
 * with 12dp gaps between buttons but none after the last. A key's weight picks its height, and the
 * key whose text is calculator_done gets the accent colour and is the only key that can be
 * disabled. Presses go to onKeyPress with type 2 and pass onCheckoutClick along, so the view model
 * decides when checkout runs.
 */
package amountinput

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.tabs.CommonButton
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.AmountInputViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes

@Composable
fun specialList(viewModel: AmountInputViewModel, onCheckoutClick: (Long) -> Unit){
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A weight of exactly 1f gives 60dp; any other weight gives 132dp, which is two 60dp keys
        // plus one 12dp gap.
        viewModel.getSpecialKeys().forEachIndexed { index, spec ->
            CommonButton(
                backgroundColor = if(spec.textId == R.string.calculator_done) AppColors2.accent() else AppColors.secondary(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (spec.weight == 1f) 60.dp else 132.dp)
                    .then(Modifier.clip(AppShapes.key())),
                icon = painterResource(spec.painterId),
                enabled = viewModel.isKeyboardEnabled() || spec.textId != R.string.calculator_done,
                iconTint = AppColors.primary()
            ) {
                // Type 2 marks a special key; onCheckoutClick is handed over with the key rather
                // than called here.
                viewModel.onKeyPress(
                    type = 2, key = spec.keyboardNumber,
                    plainCall = onCheckoutClick
                )
            }
            // The list is fetched again for the bound; with one key, lastIndex is 0 and no spacer
            // is drawn.
            if (index < viewModel.getSpecialKeys().lastIndex) {
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}
