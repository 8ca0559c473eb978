/*
 * Draws a 60 dp search header for dishes, driven by an OrderBaseViewModel. CommonDishSearchView
 * places the content and a vertical divider side by side. CommonDishSearchContentView overlays a
 * menu title, a search bar and a cancel button. The bar is bound to viewModel.searchKeyword. Both
 * the bar's callback and the cancel button call viewModel.searchDish; the cancel path first sets
 * gotoSearch to false and clears the keyword.
 */
package order.view

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.ext.clickableNoIndication
import app.upgrade.ui.NewHomeOrderSearchBar

import com.fensaren.module_home.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.CommonVerticalDivider

@Composable
fun CommonDishSearchContentView(
    viewModel: OrderBaseViewModel,
    modifier: Modifier
) {
    // All three children share one Box, each with its own alignment, instead of sitting in a Row,
    // so the search bar stays centred whatever the widths of the title and the cancel button; the
    // 20 dp horizontal padding insets the left and right items.
    Box(
        modifier = modifier.fillMaxSize().background(AppColors.background()).padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        // 左侧菜单标题
        Row(
            modifier = Modifier.fillMaxHeight().align(Alignment.CenterStart),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.navigator_menu),
                style = AppTypography.menuStyle().copy(color = AppColors.textPrimary()),
            )
        }

        // 中央搜索框
        NewHomeOrderSearchBar(
            stringResource(R.string.product_name_code),
            400.dp,
            viewModel.searchKeyword,
        ) {
            // The callback takes no argument and reads the keyword back from view-model state, so
            // it searches whatever text the bar last wrote into searchKeyword.
            viewModel.searchDish(viewModel.searchKeyword.value)
        }

        // 右侧取消按钮：退出搜索并清空关键字
        Box(
            modifier = Modifier
                .height(40.dp)
                .widthIn(min = 100.dp)
                .clip(AppShapes.searchShape())
                .background(AppColors.searchBackground())
                .align(Alignment.CenterEnd)
                .clickableNoIndication {
                    viewModel.gotoSearch.value = false
                    // Order matters: the keyword is cleared before searchDish runs, so the search
                    // below gets an empty string; swapping these two lines would search with the
                    // old text.
                    viewModel.searchKeyword.value = ""
                    viewModel.searchDish(viewModel.searchKeyword.value)
                },
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_home_search_cancel),
                    null,
                    modifier = Modifier.height(20.dp)
                )
                Text(
                    text = stringResource(R.string.common_cancel),
                    style = AppTypography.cancelStyle().copy(color = AppColors.textPrimary()),
                )
            }
        }
    }
}

/**
 * The fixed 60 dp height applies to both the content and the divider.
 */
@Composable
fun CommonDishSearchView(viewModel: OrderBaseViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().height(60.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the content all the row width left over after the divider is measured.
        CommonDishSearchContentView(viewModel = viewModel, modifier = Modifier.weight(1f))
        CommonVerticalDivider(
            color = AppColors.dividerColor(),
        )
    }
}
