/*
 * Builds the home screen in Compose. A fixed-height top bar and status banners sit above a body
 * chosen by the home view model's pageName. That body is either a Fragment page (tables or orders)
 * hosted in an AndroidView through switchFragment, or the Compose order view. After the main Box,
 * overlays are emitted in order: loading cover, dialogs, shift layer, PIN lock, logout warning,
 * sync spinner and upgrade dialog. ShowLoading calls viewModel() again and gets the same
 * NewHomeViewModel instance as long as it runs under the same ViewModelStoreOwner.
 */
package app.home

import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import com.fensaren.module_home.new_ui.NewHomeViewModel
import com.fensaren.module_home.new_ui.view.NewHomeOrderView
import com.fensaren.module_home.ui.view.PrintQueueDialog
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.ui.view.LogoutWarningDialog
import com.fensaren.module_login.ui.view.PinCodeLockScreenDialog
import app.settings.ShopSettingsState
import app.printer.ui.PrintOffLineWidget
import app.navigation.account.HomeNavigationView
import app.nav.table.TableNavigator
import app.order.navigation.OrderNavigator
import app.payment.terminal.AutoBatchSettlementErrorDialog
import app.upgrade.ui.AppVersionUpgradeDialog
import app.upgrade.ui.HeaderView
import app.upgrade.ui.NewHomeOrderSearchView
import app.upgrade.ui.NewHomeTabView
import app.upgrade.ui.NewOrderEntryView
import fenvetix.ui.FenveTixListDialog
import change_schedule.ui.ShiftTopLayerView
import dialog2.DialogLayer
import home.banner.AutoBatchSettlementErrBannerView
import home.banner.VersionOverDueView
import theme.AppColors
import theme.AppColors2
import ui.common.LoadingWithText
import lock.ScreenLock

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NewHomePage(
    fragment: Fragment,
    childFragmentManager: FragmentManager,
){
    // viewModel() scopes each instance to the nearest ViewModelStoreOwner, so state survives
    // recomposition and is shared with other callers under that owner.
    val viewModel: NewHomeViewModel = viewModel()
    val shiftViewModel: ShiftViewModel = viewModel()
    val loginViewModel: LoginViewModel = viewModel()
    val scope = rememberCoroutineScope()

    Box(
        Modifier
            .fillMaxSize()
            .background(AppColors.background),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .height(60.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // 金额导航栏,Tip，找零
                HomeNavigationView("")

                // The dine-in/takeout tabs appear only outside the US; the US layout instead adds
                // the 200dp entry column in NewHomePageView.
                if (!ShopSettingsState.isUsCountry) {
                    // 堂吃 and 外卖
                    NewHomeTabView()
                }
            }

            // 版本检查
            VersionOverDueView()

            // 打印机脱机
            PrintOffLineWidget {}

            // 自动轧批失败
            AutoBatchSettlementErrBannerView()

            // Because pageName.value is read during composition, changing it recomposes this
            // Column and swaps the body; any value other than the two matched strings falls
            // through to the Compose view.
            val t = viewModel.pageName.value

            //判断点击切换的页面显示
            when(t){
                "new_tables"->{
                    // The factory runs once when this branch enters composition, so the table
                    // fragment is installed once per entry; leaving and returning to the branch
                    // runs it again. Passing null as lastFragment makes switchFragment take its
                    // replace path.
                    AndroidView(
                        factory = { context ->
                            val view = LayoutInflater.from(context)
                                .inflate(R.layout.fragment_container, null) // Inflate XML layout

                            val supportFragmentManager = childFragmentManager

                            // 初始化新的 Fragment 并添加到 FragmentManager
                            val newFragment = TableNavigator.getTablePage()
                            switchFragment(supportFragmentManager, null,newFragment)

                            view
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                "new_order"->{
                    // Uses the same container id as the tables branch, so the replace here removes
                    // a table fragment still held by childFragmentManager.
                    AndroidView(
                        factory = { context ->
                            val view = LayoutInflater.from(context)
                                .inflate(R.layout.fragment_container, null) // Inflate XML layout

                            val supportFragmentManager = childFragmentManager

                            // 初始化新的 Fragment 并添加到 FragmentManager
                            val newFragment = OrderNavigator.getCommonOrderFragment()
                            switchFragment(supportFragmentManager, null,newFragment)

                            view
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                else ->{
                    // Passes the same view model instance so the order view and this page share
                    // pageName, searchVisible and loadState.
                    NewHomePageView(viewModel = viewModel)
                }
            }
        }
    }

    // 显示loading和dialog
    ShowLoading()
    // These are emitted after the main Box, so any of them that draw in place rather than in their
    // own window sit on top of the page.
    FenveTixListDialog()
    PrintQueueDialog()

    // Shift layer
    ShiftTopLayerView(shiftViewModel)

    // 自动轧批失败
    AutoBatchSettlementErrorDialog()
    // The authorization prompt is driven entirely by the needCheckoutAuthorization state held in
    // the home view model.
    DialogLayer(dialogState = viewModel.needCheckoutAuthorization)

    // The PIN dialog stays composed while ScreenLock.locked is true; dismissing it unlocks, which
    // turns the flag off and removes the dialog.
    if (ScreenLock.locked.value) {
        PinCodeLockScreenDialog(onDismissRequest = { ScreenLock.unlock() })
    }

    if (loginViewModel.showLogoutWarning.value) {
        // Confirm first hides the warning and unlocks the screen, then switches to account login;
        // dismiss only hides the warning.
        LogoutWarningDialog(
            onConfirm = {
                loginViewModel.showLogoutWarning.value = false
                ScreenLock.unlock()
                loginViewModel.switchToAccountLogin()
            },
            onDismiss = { loginViewModel.showLogoutWarning.value = false },
        )
    }

    // While the shift view model is syncing, a text spinner is drawn in addition to any other
    // loading cover.
    val loading = shiftViewModel.syncingState.value
    if (loading) {
        LoadingWithText(stringResource(R.string.common_loading))
    }

    AppVersionUpgradeDialog()
}

@Composable
fun NewHomePageView(viewModel: NewHomeViewModel){

    Box(
        Modifier
            .fillMaxSize()
    ){
        // When search is visible it takes the whole area, and the order list and entry column are
        // not composed at all.
        if (viewModel.searchVisible.value){
            NewHomeOrderSearchView()
        }else{
            Row(
                modifier = Modifier
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ){
                // weight(1f) gives this column whatever width the fixed 200dp column leaves, e.g.
                // 1280dp wide becomes 1080dp in the US layout, or the full width otherwise.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // header
                    HeaderView()
                    // 订单内容
                    NewHomeOrderView(viewModel = viewModel)
                }

                if (ShopSettingsState.isUsCountry) {
                    // 右侧选择框
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(200.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // order entry
                        NewOrderEntryView()
                    }
                }

            }
        }
    }
}

@Composable
fun ShowLoading(){
    val model: NewHomeViewModel = viewModel()
    // 加载时显示
    if (model.loadState.value == LoadState.Loading) {
        // The opaque background hides the page, zIndex 5 lifts it over siblings, and the empty
        // clickable swallows taps so nothing underneath reacts while loading.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.background)
                .zIndex(5f)
                .clickable { },
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                color = AppColors2.primary
            )
        }
    }
}



/**
 * Shows targetFragment in the fl_frag container. With no previous fragment it replaces the
 * container; with a different previous fragment it hides that one and adds or shows the target, so
 * both stay in the manager.
 */
fun switchFragment(supportFragmentManager: FragmentManager, lastFragment: Fragment?, targetFragment: Fragment?) {
    // A null target leaves the container untouched.
    if (targetFragment == null) return
    val transaction = supportFragmentManager.beginTransaction()
    // Replace removes every fragment in fl_frag and tags the new one with its class name;
    // commitAllowingStateLoss avoids the exception thrown after state has been saved, and its
    // asynchronous execution lets the AndroidView factory return its view first.
    if (lastFragment == null) {
        transaction.replace(R.id.fl_frag, targetFragment, targetFragment.javaClass.name)
        transaction.commitAllowingStateLoss()
    } else if (targetFragment != lastFragment) {
        // A fragment not yet added is added under its class name as a tag, while the previous
        // fragment is only hidden, not removed.
        if (!targetFragment.isAdded) { // 第一次使用：切换上一个碎片,并添加当前碎片
            transaction.hide(lastFragment)
                .add(R.id.fl_frag, targetFragment, targetFragment.javaClass.name).commit()
        } else { // 已添加：隐藏上一个碎片,并显示当前碎片
            // A fragment already added is just shown again. When target and last are the same
            // fragment, neither branch runs and the begun transaction is never committed.
            transaction.hide(lastFragment).show(targetFragment).commit()
        }
    }
}
