/*
 * Refresh callback for the tips list, forwarding to the view model's refreshPagingItems.
 */
package app.tips.ui

import com.fensaren.module_home.change_schedule.tips.TipsListViewModel

class TipsListRefreshAction(val viewModel: TipsListViewModel): () -> Unit {
    override fun invoke() {
        viewModel.refreshPagingItems()
    }
}
