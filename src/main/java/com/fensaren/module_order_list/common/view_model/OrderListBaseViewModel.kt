/*
 * Holds the shared screen state for an order list, mostly as Compose mutable state, and turns a
 * chosen filter option into query values plus a heading label. The filter values live in plain
 * vars that Compose does not observe, so the onFilterChanged hook is what tells a subclass to act
 * on them. Both updateSearchText and applyFilter store their new values first and then call that
 * hook, so a subclass override reads the updated state.
 */
package com.fensaren.module_order_list.common.view_model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import dialogstate.DialogVisibility
import com.fensaren.data.order.model.FilterSubType
import com.fensaren.data.order.model.FilterType
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_order_list.R
import kotlinx.coroutines.flow.Flow
import app.format.ResourceStrings

abstract class OrderListBaseViewModel : ViewModel() {
    // state
    private val loadState = mutableStateOf<LoadState>(LoadState.NoLoading)
    val searchText = mutableStateOf("")

    /**
     * For the all type option applyFilter stores an empty list here, because the mapped null goes
     * through orEmpty.
     */
    var typeFilterValues = listOf<String>()
    /**
     * The all payment option stores an empty string. Cash stores "offline" and online stores
     * "online".
     */
    var paymentMethodValue = ""
    /**
     * Unlike the other filters, the all status option stores all three statuses here: ["PAID",
     * "CANCELLED", "REFUNDED"].
     */
    var statusFilterValues = listOf<String>()
    var filterValues = listOf<String>()

    val isRefreshing = mutableStateOf(false)
    val isSearchVisible = mutableStateOf(false)
    val isFilterVisible = mutableStateOf(false)
    val isLoadingMore = mutableStateOf(false)
    var pagingData: Flow<PagingData<OrderItemModel>>? = null
    var lazyPagingItems: LazyPagingItems<OrderItemModel>? = null
    val typeLabelRes = mutableStateOf(R.string.order_type)
    val paymentMethodLabelRes = mutableStateOf(R.string.order_payment_method)
    val statusLabelRes = mutableStateOf(R.string.order_status)
    val filterLabel = mutableStateOf(ResourceStrings.getStringOrId(R.string.common_all))
    val searchHint: String
        get() = if (DialogVisibility.visible.value) {
            ResourceStrings.getStringOrId(R.string.bar_tab_order_history_search_hint)
        } else {
            ResourceStrings.getStringOrId(R.string.table_number_meal_number)
        }
    var extras: MutableMap<String, @JvmSuppressWildcards Any> = mutableMapOf()

    fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    /**
     * Get the current load state.
     *
     * @return LoadState The current state.
     */
    fun getLoadState(): LoadState {
        return loadState.value
    }

    /**
     * Updates the search text and triggers filter change logic.
     *
     * @param value The new search text.
     */
    open fun updateSearchText(value: String) {
        // The text is trimmed before it is stored. For example "  12 " becomes "12", and input
        // made only of spaces becomes "".
        searchText.value = value.trim()
        onFilterChanged()
    }

    /**
     * Does nothing by default. Subclasses override it to react once the search text or a filter
     * has been updated.
     */
    open fun onFilterChanged() {
    }

    /**
     * Applies the selected filter based on the [select] model.
     *
     * @param select The selected [OrderListFilterModel] containing filter type and subtype.
     */
    open fun applyFilter(select: OrderListFilterModel) {

        // -------------------------
        // Lazy filter maps
        // -------------------------

        /**
         * Maps each type subtype to its API filter values.
         */
        val typeFilters: Map<FilterSubType, List<String>?> by lazy {
            // These lazy maps are locals, so they are rebuilt on each applyFilter call and only
            // built when a branch reads them.
            mapOf(
                FilterSubType.TypeAll to null,
                FilterSubType.TypeDineIn to listOf("in-store"),
                FilterSubType.TypeTakeAway to listOf("take-away"),
                FilterSubType.TypeDelivery to listOf("merchant-delivered")
            )
        }

        /**
         * Maps each payment-method subtype to its API filter value.
         */
        val paymentMethodFilters: Map<FilterSubType, String?> by lazy {
            mapOf(
                FilterSubType.PaymentMethodAll to null,
                FilterSubType.PaymentMethodCash to "offline",
                FilterSubType.PaymentMethodOnline to "online"
            )
        }

        /**
         * Lazily creates the status map. Value is list of API values to apply directly.
         */
        val statusFilters: Map<FilterSubType, List<String>?> by lazy {
            mapOf(
                FilterSubType.StatusAll to listOf("PAID", "CANCELLED", "REFUNDED"),
                FilterSubType.StatusPaid to listOf("PAID"),
                FilterSubType.StatusCancelled to listOf("CANCELLED"),
                FilterSubType.StatusRefunded to listOf("REFUNDED")
            )
        }

        // Each branch stores the values for one filter and sets its label. An all option puts back
        // the generic heading, and any other option shows select.stringRes.
        when (select.filterType) {

            FilterType.Type -> {
                typeFilterValues =
                    typeFilters[select.filterSubType].orEmpty()
                typeLabelRes.value = if (select.filterSubType == FilterSubType.TypeAll) {
                    R.string.order_type
                } else {
                    select.stringRes
                }
            }

            FilterType.PaymentMethod -> {
                paymentMethodValue = paymentMethodFilters[select.filterSubType].orEmpty()
                paymentMethodLabelRes.value =
                    if (select.filterSubType == FilterSubType.PaymentMethodAll) {
                        R.string.order_payment_method
                    } else {
                        select.stringRes
                    }
            }

            FilterType.Status -> {
                statusFilterValues =
                    statusFilters[select.filterSubType].orEmpty()
                statusLabelRes.value = if (select.filterSubType == FilterSubType.StatusAll) {
                    R.string.order_status
                } else {
                    select.stringRes
                }
            }

            else -> {
                // Only the StatusAll subtype clears the list. Any other subtype is wrapped as one
                // element, and a null filterSubTypeValue becomes listOf("").
                filterValues = if (select.filterSubType == FilterSubType.StatusAll) {
                    listOf()
                } else {
                    listOf(select.filterSubTypeValue.orEmpty())
                }

                // This label holds resolved text from stringContent, not a resource id like the
                // other labels.
                filterLabel.value = if (select.filterSubType == FilterSubType.StatusAll) {
                    ResourceStrings.getStringOrId(R.string.common_all)
                } else {
                    select.stringContent.orEmpty()
                }
            }
        }

        // Runs after the branch has updated state, so the hook sees the new values.
        onFilterChanged()
    }
}
