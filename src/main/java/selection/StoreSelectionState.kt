package selection

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.shop.model.TimezoneInfoShopListItemModel

/**
 * The work bench's store switcher (V2WorkBenchViewModel.shopSelection, ChooseStoreDialog): the
 * shops the user may switch to, the one now in use (current index), the one picked in the dialog
 * (temp index) and whether the dialog shows. Compose state, so the dialog recomposes on changes.
 */
class StoreSelectionState {
    private val content = mutableStateListOf<TimezoneInfoShopListItemModel>()
    private val tempIndex = mutableStateOf(-1)
    private val currentIndex = mutableStateOf(-1)
    private val visible = mutableStateOf(false)

    fun getContent(): MutableList<TimezoneInfoShopListItemModel> = content

    fun getTempIndex(): Int = tempIndex.value

    fun setTempIndex(index: Int) {
        tempIndex.value = index
    }

    fun getCurrentIndex(): Int = currentIndex.value

    fun setCurrentIndex(index: Int) {
        currentIndex.value = index
    }

    fun isShowing(): Boolean = visible.value

    fun setVisible(show: Boolean) {
        visible.value = show
    }
}
