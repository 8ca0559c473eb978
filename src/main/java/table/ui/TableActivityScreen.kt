/*
 * Chooses the table screen's content from the view model's load state: a loading view while
 * loading, an empty view for any state other than Loading or Completed, and once complete a
 * scaffold with a header, an optional bottom bar and a body. The header title, group tabs, bottom
 * bar and body all branch on the view model's move-table, search and layout flags, so one flag
 * change can swap several regions at once. The activity is passed in only so the back arrow can
 * finish it.
 */
package table.ui

import android.app.Activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.fenvetix.ui.FenveTixDialog
import app.navigation.account.HomeNavigationView
import app.print2.toPrintLabel
import app.settings.ShopSettingsState
import app.table.content.NewTablePageBottomView
import app.table.content.NewTablePageContentView
import app.table.content.NewTablePageSearchView
import tablelayout.tableLayoutPage

import com.fensaren.module_common.model.LoadState
import com.fensaren.module_table.R
import com.fensaren.module_table.new_table.ui.NewTablePageGroupView
import com.fensaren.module_table.view_model.TableViewModel

import theme.AppColors

import ui.common.CommonLoadingView
import ui.common.EmptyStateView

object TableActivityScreen {

    @Composable
    fun TableContentView(viewModel: TableViewModel, activity: Activity) {
        // Every state besides Loading and Completed falls to the else branch and shows the empty
        // view.
        when (viewModel.loadState.value) {
            LoadState.Loading -> CommonLoadingView()
            LoadState.Completed -> {
                Column(modifier = Modifier.fillMaxSize()) {
                    Scaffold(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(AppColors.pageBackground()),
                        topBar = {
                            Column {
                                // In move-table mode the title is a fixed prompt; otherwise it is
                                // the entry table id turned into a print label, with an empty
                                // string used when the id is null.
                                val title = if (viewModel.isMoveTableMode) {
                                    stringResource(R.string.choose_table)
                                } else {
                                    (viewModel.entryTableId ?: "").toPrintLabel()
                                }
                                // The header's back arrow closes the screen.
                                HomeNavigationView(
                                    title = title,
                                    showBack = true,
                                    onBackClick = { activity.finish() })
                                // While search is active the group tabs are hidden, and so is the
                                // bottom bar, which otherwise shows only for US shops when the
                                // layout view is off.
                                if (!viewModel.gotoSearchFlag.value)
                                    NewTablePageGroupView(viewModel)
                            }
                        },
                        bottomBar = {
                            if (ShopSettingsState.isUsCountry && !viewModel.isTableLayoutShown && !viewModel.gotoSearchFlag.value)
                                NewTablePageBottomView(viewModel)
                        },
                    ) { padding ->
                        if (viewModel.gotoSearchFlag.value) {
                            // Search replaces the whole body and gets the scaffold padding.
                            NewTablePageSearchView(viewModel, padding)
                        } else {
                            if (viewModel.isTableLayoutShown) {
                                // Unlike the search and content views, the layout page receives no
                                // scaffold padding.
                                tableLayoutPage(viewModel)
                            } else {
                                NewTablePageContentView(viewModel = viewModel, paddingValues = padding)
                            }
                        }
                    }
                }
                // These two are drawn only in the Completed state, after the column that holds the
                // scaffold.
                TableLayerView(viewModel)
                FenveTixDialog()
            }
            else -> {
                EmptyStateView(modifier = Modifier.fillMaxSize())
            }
        }
    }

}
