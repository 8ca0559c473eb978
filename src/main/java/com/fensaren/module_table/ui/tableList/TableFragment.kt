/*
 * Shows the table list screen and keeps it current by turning app-wide events into reloads on two
 * fragment-scoped view models. SetContent picks a loading, full or empty view from
 * tableViewModel.loadState, and inside the full view chooses search, table layout or list content
 * from gotoSearchFlag and isTableLayoutShown. collectEvent subscribes to refresh, toast, websocket
 * and call-waiter flows and maps each event to refresh calls. tableViewModel.currentTableCode is
 * shared state: the table-list refresh listener sets it, and the resume listener uses it once and
 * then clears it.
 */
package com.fensaren.module_table.ui.tableList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.call_waiter.FenveTixViewModel
import com.fensaren.module_table.R
import com.fensaren.module_table.new_table.ui.NewTablePageGroupView
import com.fensaren.module_table.view_model.TableViewModel
import app.ext.emitAndAwait
import app.eventflow.ToastState
import app.events.AppWebSocketManager
import app.refresh.OrderListRefresher
import app.refresh.RefreshEventFlowHolder
import app.settings.ShopSettingsState
import app.table.content.NewTablePageBottomView
import app.table.content.NewTablePageContentView
import app.table.content.NewTablePageSearchView
import app.cache3.StateListCache
import fenvetix.FenveTixState
import table.ui.TableLayerView
import tablelayout.tableLayoutPage
import theme.background
import ui.common.CommonLoadingView
import ui.common.EmptyStateView
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@Route(path = "/module_table/table_page")
@AndroidEntryPoint
class TableFragment : Hilt_TableFragment() {

    /**
     * Both view models come from viewModels(), so they belong to this fragment and survive
     * configuration changes with it.
     */
    private val tableViewModel by viewModels<TableViewModel>()
    private val fenveTixViewModel by viewModels<FenveTixViewModel>()

    @Composable
    override fun SetContent() {
        // Reading loadState.value here makes the screen recompose when it changes; every state
        // other than Loading and Completed falls to the empty view.
        when (tableViewModel.loadState.value) {
            LoadState.Loading -> CommonLoadingView()

            LoadState.Completed -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Scaffold(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(background),
                        topBar = {
                            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                // The group header is hidden while search is open, so the search
                                // view has the space below it.
                                if (!tableViewModel.gotoSearchFlag.value) {
                                    NewTablePageGroupView(tableViewModel)
                                }
                            }
                        },
                        bottomBar = {
                            if (ShopSettingsState.isUsCountry && !tableViewModel.isTableLayoutShown) {
                                NewTablePageBottomView(tableViewModel)
                            }
                        },
                        content = {
                            if (tableViewModel.gotoSearchFlag.value) {
                                // it is the Scaffold's inner padding, passed on so content is not
                                // drawn under the bars; search replaces both the layout and the
                                // list.
                                NewTablePageSearchView(tableViewModel, it)
                            } else {
                                if (tableViewModel.isTableLayoutShown){
                                    tableLayoutPage(tableViewModel)
                                }else{
                                    NewTablePageContentView(viewModel = tableViewModel, paddingValues = it)
                                }
                            }
                        }

                    )
                }
                // TableLayerView is emitted after the Column and only in the Completed branch, so
                // it is absent while loading or empty.
                TableLayerView(tableViewModel)
            }


            else -> EmptyStateView(modifier = Modifier.fillMaxSize())

        }
    }


    override fun collectEvent() {
        // Collectors on lifecycleScope run until the fragment is destroyed, while those on
        // viewLifecycleOwner.lifecycleScope stop when its view is destroyed.
        lifecycleScope.launch {
            RefreshEventFlowHolder.refreshFlow.collect {
                if (it?.event == "event_current_order_checkout_success") {
                    tableViewModel.refreshTableList()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            ToastState.eventFlow.collect {
                // On resume, a remembered table code means only that table is reloaded, and
                // clearing it makes the next resume reload the whole list; settings reload in both
                // cases.
                if (it.event == "main_event_resume_data") {
                    if (tableViewModel.currentTableCode.isNotEmpty()) {
                        tableViewModel.refreshTable(listOf(tableViewModel.currentTableCode))
                        tableViewModel.currentTableCode = ""
                    } else {
                        tableViewModel.refreshTableList()
                    }
                    tableViewModel.refreshSetting()
                }
                // A shop refresh drops the remembered table and the search. If the table layout
                // feature is off, it also forces list mode and announces the switch.
                if (it.event == "main_event_refresh_shop") {
                    tableViewModel.currentTableCode = ""
                    tableViewModel.resetSearch()
                    tableViewModel.refreshSetting()
                    if (!tableViewModel.tableLayoutEnabled) {
                        tableViewModel.isTableLayoutShown = false
                        // The emit runs in its own coroutine, so this collector is not suspended
                        // waiting on an emit into the flow it is collecting.
                        tableViewModel.viewModelScope.launch {
                            ToastState.eventFlow.emitAndAwait(
                                EventModel("main_event_table_display_method_switch", false)
                            )
                        }
                    }
                }
                if (it.event == "main_event_caller_id") {
                    tableViewModel.updateCallerIDSetting()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            OrderListRefresher.refreshFlow.collect {
                if (it?.event == "event_table_list_refresh") {
                    // The cast does not check element types. A non-empty list refreshes those
                    // tables and remembers the first code, so ["A","B"] sets currentTableCode to
                    // "A". Null, non-list or empty data reloads the whole list with 400.
                    val args = it.data as? List<String>
                    if (args != null && args.isNotEmpty()) {
                        tableViewModel.currentTableCode = args[0]
                        tableViewModel.refreshTable(args as List<String>)
                    } else {
                        tableViewModel.refreshTableList(400)
                    }
                }
            }
        }

        lifecycleScope.launch {
            tableViewModel.eventFlow.collect {
                // Null events are ignored and event_success does nothing. event_fail shows the
                // data's text, or the common fail string when data is null.
                if (it != null) {
                    when (it.event) {
                        "event_success" -> {
                        }

                        "event_fail" -> {
                            if (it.data == null) {
                                ToastUtils.showShort(R.string.common_fail)
                            } else {
                                ToastUtils.showShort(it.data.toString())
                            }
                        }

                    }
                }
            }
        }
        val flowHolder = AppWebSocketManager

        lifecycleScope.launch {
            // The message content is unused; every tableGroup message triggers a full list reload
            // with isRefresh = false.
            flowHolder.tableGroup.collect { model ->
                tableViewModel.refreshTableList(isRefresh = false)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            flowHolder.dishesSetting.collect {
                tableViewModel.refreshTableList()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            flowHolder.subOrderData.collect {
                // A message's table_id takes priority over new_order_table_id, and a full list
                // reload happens only when both are null or empty.
                if (!it.table_id.isNullOrEmpty()) {
                    tableViewModel.refreshTable(listOf(it.table_id.orEmpty()))
                } else if (!it.new_order_table_id.isNullOrEmpty()) {
                    tableViewModel.refreshTable(listOf(it.new_order_table_id.orEmpty()))
                } else {
                    tableViewModel.refreshTableList()
                }
                // Each order_id is appended under its table_id in StateListCache.lists, and the
                // list is created on first use. Two messages for table "T1" with orders "a" and
                // "b" give lists["T1"] = [a, b]. A repeated order is appended again, and a missing
                // table_id files orders under the empty key.
                val cache = StateListCache
                if (cache.lists[it.table_id.orEmpty()] == null) {
                    cache.lists[it.table_id.orEmpty()] = mutableStateListOf()
                    cache.lists[it.table_id.orEmpty()]?.add(it.order_id.orEmpty())
                } else {
                    cache.lists[it.table_id.orEmpty()]?.add(it.order_id.orEmpty())
                }


            }
        }

        lifecycleScope.launch {
            // A call-waiter notification loads the detail for the payload and then recounts the
            // unhandled calls.
            flowHolder.fenveTixNotify.collect {
                fenveTixViewModel.getFenveTixDetail(it)
                fenveTixViewModel.getFenveTixUnHandledAmount()
            }
        }
        lifecycleScope.launch {
            // A handled call changes the unhandled count and the list, so both are reloaded.
            flowHolder.fenveTixHandle.collect {
                fenveTixViewModel.getFenveTixUnHandledAmount()
                fenveTixViewModel.refreshList()
            }
        }
        lifecycleScope.launch {
            // Only call_waiter_update_record is acted on, and its data is passed through toString.
            FenveTixState.eventFlow.collect {
                when (it.event) {
                    "call_waiter_update_record" -> {
                        fenveTixViewModel.upDateRecord(it.data.toString())
                    }
                }
            }
        }
    }

    override fun initViews() {
        // Starts the first page load; loadState then moves SetContent out of the loading view.
        tableViewModel.initPage()
        fenveTixViewModel.getFenveTixUnHandledAmount()
    }

}
