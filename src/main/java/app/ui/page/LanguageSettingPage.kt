/*
 * Draws a language settings screen with a title, a section label, a dropdown field listing the
 * view model's languages, and a save button. The open or closed state of the menu lives in a
 * remembered local flag. The chosen position lives in the view model's selectedLanguageIndex, so
 * saving reads the same value the field shows. The field text and the arrow rotation are
 * recomputed from these two states on each recomposition.
 */
package app.ui.page

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.settings.ui.SettingsFilterDropDownMenuView
import com.fensaren.calrilio.main.view_model.LanguageSettingViewModel
import tablet.hoxxes.ps.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LanguageSettingPage() {
    // The context is captured during composition so the save click can hand it to the view model
    // later.
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the selection
    // held in it outlives recompositions of this page.
    val model: LanguageSettingViewModel = viewModel()
    // Remembered so the open or closed flag survives recomposition; it starts closed whenever this
    // composable enters the composition.
    val dropdownExpanded = remember {
        mutableStateOf(false)
    }


    // Padding before and after the white background gives a 16 dp page-coloured margin around a
    // white card with 24 dp of inner padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackground())
            .padding(16.dp)
            .background(Color.White)
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    )
    {
        //title
        Text(
            stringResource(id = R.string.workbench_language_settings),
            style = AppTypography.pageTitle().copy(AppColors2.textPrimary())
        )

        Spacer(modifier = Modifier.height(24.dp))

        Text(
            stringResource(id = R.string.settings_language),
            style = AppTypography.sectionLabel().copy(AppColors2.textPrimary())
        )

        Spacer(modifier = Modifier.height(13.dp))

        // Clicking the field flips the flag itself rather than using the value the box passes in,
        // so each tap alternately opens and closes the menu.
        ExposedDropdownMenuBox(
            expanded = dropdownExpanded.value,
            onExpandedChange = {
                dropdownExpanded.value = !dropdownExpanded.value
            }
        ) {
            Row(
                modifier = Modifier
                    .width(540.dp)
                    .height(40.dp)
                    .background(AppColors2.inputBackground(), AppShapes.fieldShape())
                    .border(1.dp, AppColors2.inputBorder(), AppShapes.fieldShape())
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Index 0 means the app follows the system language
                val title = if (model.selectedLanguageIndex.value == 0) {
                    stringResource(R.string.settings_follow_system)
                } else {
                    // Any non-zero index is looked up directly in languages, so it must stay
                    // within that list's bounds.
                    model.languages[model.selectedLanguageIndex.value]
                }
                Text(
                    text = title,
                    style = AppTypography.body().copy(AppColors2.textPrimary())
                )

                // While the menu is open the arrow turns upside down: expanded true gives
                // rotate(180f), false gives 0f.
                Image(
                    painter = painterResource(R.drawable.ic_change_language_arrow),
                    contentDescription = null,
                    modifier = Modifier.rotate(if (dropdownExpanded.value) 180f else 0f)
                )
            }
            // Dismissing through the first lambda only closes the menu and leaves the stored index
            // unchanged.
            SettingsFilterDropDownMenuView(
                dropdownExpanded.value,
                { dropdownExpanded.value = false },
                model.languages,
                {
                    dropdownExpanded.value = false
                    // Writing the index makes the field title recompose to the picked entry, and
                    // picking 0 shows the follow-system text instead of a list item.
                    model.selectedLanguageIndex.value = it
                },
                selectedIndex = model.selectedLanguageIndex.value
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        //save button
        ActionButton(
            modifier = Modifier.width(540.dp),
            text = stringResource(R.string.common_save)
        ) {
            // Changing the selection alone persists nothing; only this click passes the current
            // index on through saveLanguage.
            model.saveLanguage(context)
        }
    }
}
