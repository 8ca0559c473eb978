/*
 * Supplies a scaffold body as a composable that takes the scaffold's padding. It renders a
 * centered title, a 40 dp gap, then a start-aligned column of six setting sections spaced 24 dp
 * apart. The second and third states go to displayView and the fourth to electronicScaleSwitch,
 * while the other four sections read the dish setting.
 */
package order.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.module_order.R
import theme.AppColors2
import theme.AppTypography

@Suppress("ktlint:standard:function-naming")
class DishSettingScaffoldContent(
    private val dishSetting: DishSettingModel,
    private val secondState: MutableState<Boolean>,
    private val thirdState: MutableState<Boolean>,
    private val fourthState: MutableState<Boolean>,
) : @Composable ((PaddingValues) -> Unit) {
    @Composable
    private fun renderSettings(paddingValues: PaddingValues) {
        // Only the bottom inset is applied, so the content clears a bottom bar while top and side
        // insets are ignored; scrolling keeps every section reachable when the list is taller than
        // the screen.
        Column(
            modifier =
                Modifier
                    .padding(bottom = paddingValues.calculateBottomPadding())
                    .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(id = R.string.dish_setting),
                style =
                    AppTypography.titleStyle().copy(
                        color = AppColors2.textColor(),
                    ),
            )

            Spacer(modifier = Modifier.height(40.dp))

            Column(
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The call order here is the on-screen order of the sections.
                showBigStyleView(dishSetting)
                displayView(secondState, thirdState)
                electronicScaleSwitch(fourthState)
                showPriceView(dishSetting)
                showSortView(dishSetting)
                showSaleStatusView(dishSetting)
            }
        }
    }

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        renderSettings(paddingValues)
    }
}
