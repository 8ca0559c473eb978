/*
 * Shows a dropdown for choosing a printer brand and keeps the choice in a shared
 * SettingDetailViewModel. A local expanded flag controls whether the menu is open, the anchor
 * border color and the arrow icon. The anchor reads printBrand to pick its label, and the menu
 * lists brandOptions. Tapping an item writes that option into printBrand and closes the menu.
 * Because the anchor and every item read printBrand.value, they all show the same selection.
 */
package printer.select.ui

import androidx.compose.material.ExperimentalMaterialApi
import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.SettingDetailViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("MissingPermission")
@Composable
fun SelectBrandView() {
	// The open state is held only in this composition through remember and not in the view model,
	// so it returns to closed whenever the composable leaves composition.
	val expanded = remember { mutableStateOf(false) }
	// viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so a brand
	// written here can be read by other composables under the same owner.
	val viewModel=viewModel<SettingDetailViewModel>()
	// Tapping the box toggles the flag, while a dismiss outside the menu goes through
	// onDismissRequest below, which only ever closes it.
	ExposedDropdownMenuBox(
		expanded = expanded.value,
		onExpandedChange = { expanded.value = !expanded.value },
		modifier = Modifier
			.fillMaxWidth()
	) {
		// The anchor row uses the primary color for its border while the menu is open and the
		// plain border color while it is closed.
		Row(
			modifier = Modifier.padding(top = 4.dp)
				.fillMaxWidth()
				.height(40.dp)
				.border(
					width = 1.dp,
					color = if (expanded.value) AppColors2.primary else AppColors2.border,
					shape = AppShapes.medium
				)
				.padding(horizontal = 12.dp),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically
		) {
			Row(
				horizontalArrangement = Arrangement.spacedBy(8.dp),
				verticalAlignment = Alignment.CenterVertically
			) {
				// The printer icon appears whenever the selection is non-empty, even if the value
				// is not in brandOptions.
				if(viewModel.printBrand.value.isNotEmpty()){
					Image(
						painter = painterResource(R.drawable.ic_black_printer),
						contentDescription = null,
						modifier = Modifier.size(16.dp)
					)
				}

				// The label shows a brand name only when the stored selection is one of brandOptions;
				// an empty or unlisted value falls back to the generic select text, so
				// brandNameRes is only called with a listed brand.
				val selectedOption = if (viewModel.brandOptions.contains(viewModel.printBrand.value)) {
					stringResource(viewModel.brandNameRes(viewModel.printBrand.value))
				} else {
					stringResource(R.string.common_select)
				}

				Text(
					text = selectedOption,
					modifier = Modifier.width(263.dp),
					style = if (viewModel.printBrand.value.isNotEmpty()) {
						AppTypography.bodyMedium.copy(
							color = AppColors2.textPrimary,
						)
					} else {
						AppTypography.bodyMedium.copy(
							color = AppColors2.textPrimary,
						)
					}
				)
			}

			// The arrow points up in blue when the menu is open and down in black when it is
			// closed, matching the border change above.
			Image(
				painter = painterResource(if (expanded.value) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_down_black),
				contentDescription = null,
				modifier = Modifier.size(16.dp)
			)
		}
		// exposedDropdownSize sizes the menu to the anchor box, so the items line up with the
		// field above them.
		CommonDropdownMenu(
			expanded = expanded.value,
			onDismissRequest = { expanded.value = false },
			modifier = Modifier.fillMaxWidth().exposedDropdownSize(),
		) {
			// Each option becomes one 40dp item. Its click handler stores the option and closes
			// the menu in the same step, so one tap selects and dismisses.
			viewModel.brandOptions.forEachIndexed { index, option ->
				DropdownMenuItem(
					onClick = {
						viewModel.printBrand.value = option
						expanded.value = false
					},
					modifier = Modifier.height(40.dp).exposedDropdownSize(),
					contentPadding = PaddingValues(horizontal = 12.dp),
				) {
					// The Box lets the divider sit over the bottom edge of the item instead of
					// being stacked under the content row.
					Box(modifier = Modifier.fillMaxSize()) {
						Row(
							modifier = Modifier
								.align(Alignment.CenterStart)
								.fillMaxWidth(),
							horizontalArrangement = Arrangement.SpaceBetween,
							verticalAlignment = Alignment.CenterVertically
						) {
							Row(
								horizontalArrangement = Arrangement.spacedBy(8.dp),
								verticalAlignment = Alignment.Top
							) {
								Image(
									painter = painterResource(R.drawable.ic_black_printer),
									contentDescription = null,
									modifier = Modifier.size(16.dp)
								)

								// Each option passed here comes from brandOptions, so brandNameRes
								// always gets a listed brand. The entry equal to the stored brand
								// is drawn in the primary color.
								Text(
									text = stringResource(viewModel.brandNameRes(option)),
									style = AppTypography.bodyMedium.copy(
										color = if (viewModel.printBrand.value == option) AppColors2.primary else AppColors2.textPrimary
									)
								)
							}

							// The tinted check mark appears only on items whose option equals
							// printBrand.value, so a brand listed twice would show it twice.
							if (viewModel.printBrand.value == option) {
								Image(
									painter = painterResource(R.drawable.ic_selected_printer),
									contentDescription = null,
									modifier = Modifier.size(22.dp),
									colorFilter = ColorFilter.tint(AppColors2.primary),
								)
							}
						}
						// No divider below the last entry
						if (index != viewModel.brandOptions.size - 1) {
							CommonDivider(
								modifier = Modifier.align(Alignment.BottomCenter),
								color = AppColors2.border
							)
						}
					}
				}
			}
		}
	}
}
