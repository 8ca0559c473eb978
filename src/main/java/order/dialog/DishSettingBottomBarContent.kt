/*
 * Wraps one call to bottomButtonEntry in a composable function object. The bottom bar can then be
 * passed around as a value that holds its switch states, dish setting and view model until
 * composition runs.
 */
package order.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

/**
 * Passes four switch states to bottomButtonEntry; firstState is only used here, while
 * DishSettingScaffoldContent takes only the other three.
 */
@Suppress("ktlint:standard:function-naming")
class DishSettingBottomBarContent(
    private val firstState: MutableState<Boolean>,
    private val secondState: MutableState<Boolean>,
    private val thirdState: MutableState<Boolean>,
    private val fourthState: MutableState<Boolean>,
    private val dishSetting: DishSettingModel,
    private val viewModel: OrderBaseViewModel,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Arguments are positional, so they must stay in bottomButtonEntry's parameter order;
        // swapping two states would silently bind a switch to the wrong value.
        bottomButtonEntry(
            firstState,
            secondState,
            thirdState,
            fourthState,
            dishSetting,
            viewModel,
        )
    }
}
