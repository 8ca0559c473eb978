/*
 * Builds the main screen. MainScreen shows a loading indicator until the main view model leaves
 * the loading state, then composes MainContent together with dialogs, a debug item and a toast
 * driven by the shared ToastState. MainContent observes the route from MainViewModel, draws a
 * tappable home title above an inflated fragment container, and asks the view model to show the
 * route's fragment once that container exists. The back key is handled by route: it opens the
 * workbench, exits on a double press at home, or returns to home. switchFragment swaps fragments
 * inside the fl_frag container by hiding the old one and then adding or showing the new one.
 */
package app.calrilio

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.ToastUtil
import app.fenvetix.ui.FenveTixDialog
import app.debug.DebugItem
import app.debug.DebugLogCache
import app.eventflow.ToastState
import app.ext.clickableWithClearFocus
import app.menu.MenuLabels
import app.order.OrderDetailShopCartBar
import app.payment.terminal.FirstRunningDialogView
import callerid.ui.CallerIDSelectOrderTypeDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_crm.caller_id.ui.CallerIDListDialog
import com.fensaren.module_crm.caller_id.ui.CallerIDShowDialog
import com.fensaren.calrilio.main.MainViewModel
import com.fensaren.calrilio.main.ui.view.WorkBenchView
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import theme.AppTypography
import tablet.hoxxes.ps.R
import ui.common.CommonLoading
import ui.common.CommonToast

/**
 * MainContent recomposes whenever the collected route changes, and each composition requests the
 * route fragment again once the container exists.
 */
@SuppressLint("InflateParams")
@Composable
fun MainContent() {
    val mainViewModel = viewModel<MainViewModel>()
    val workBenchViewModel = viewModel<V2WorkBenchViewModel>()
    val activity = LocalContext.current as FragmentActivity
    val currentRoute by mainViewModel.route.collectAsState()
    // 状态变更
    var lastBackPressTime by remember { mutableStateOf(0L) }
    // Holds the inflated container. It starts null and is set from the AndroidView factory, and
    // because it is state, setting it triggers the recomposition that first shows a route
    // fragment.
    var frameLayout by remember { mutableStateOf<FrameLayout?>(null) }
    // The title string resource is looked up by route, so a route with no entry gets an empty
    // title.
    val title = MenuLabels.menuLabels[currentRoute]?.let { stringResource(it) } ?: ""

    // Skipped until the container view exists, because fragments need the fl_frag layout in place
    // before they can be shown.
    frameLayout?.apply {
        val supportManager = activity.supportFragmentManager
        mainViewModel.showRouteFragment(supportManager, currentRoute)
    }

    Column(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // page title
            if (currentRoute != "web_page") {
                Row(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .height(60.dp)
                        .zIndex(2F)
                        .clickableWithClearFocus("MainContent") {
                            // Tapping the title hides the soft keyboard and then opens the
                            // workbench.
                            KeyboardUtils.hideSoftInput(activity)
                            workBenchViewModel.showWorkBench()
                        },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_home),
                        modifier = Modifier.size(24.dp),
                        contentDescription = null
                    )

                    Spacer(modifier = Modifier.size(12.dp))

                    Text(
                        text = title,
                        style = AppTypography.titleTextStyle().copy(color = Color.White)
                    )
                }
            }

            // page content
            AndroidView(
                factory = { context ->
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_container, null) as FrameLayout
                    frameLayout = view
                    view
                }
            )
        }
    }

    // Back handling reads route.value at press time rather than the currentRoute captured during
    // composition.
    BackHandler {
        when (mainViewModel.route.value) {
            // 在网页内返回，展示工作台
            "web_page", "cash drawer" -> {
                workBenchViewModel.showWorkBench()
            }
            // 在首页，3 秒内再次返回则退到后台
            "home" -> {
                // For example, a press at 10000 ms records the time and shows the exit hint. A
                // second press at 12000 ms is 2000 ms later, within 3000, so the task moves to the
                // background. A second press at 14000 ms would instead show the hint again and
                // restart the window.
                if (
                    lastBackPressTime == 0L ||
                    System.currentTimeMillis() - lastBackPressTime > 3000
                ) {
                    lastBackPressTime = System.currentTimeMillis()
                    ToastUtil.showPlainRes(R.string.main_exit_confirm)
                } else {
                    activity.moveTaskToBack(true)
                }
            }
            else -> {
                // Any other route goes back to home instead of leaving the screen.
                mainViewModel.switchRoute("home")
            }
        }
    }
}

@Composable
fun MainScreen() {
    val mainViewModel = viewModel<MainViewModel>()
    val workBenchViewModel = viewModel<V2WorkBenchViewModel>()

    // While loading, only the loading indicator is composed, and none of the content or dialogs
    // below exist yet.
    if (mainViewModel.loadState.value == LoadState.Loading) {
        CommonLoading()
    } else {
        // 界面
        MainContent()
        // 首次订单通知提示
        FirstRunningDialogView()
        // 日志记录
        DebugLogCache()
        // WebView 工作台页面
        if (workBenchViewModel.storeSwitchEnabled.value) WorkBenchView()
        // Waiter 呼叫弹窗
        FenveTixDialog()
        // debug
        DebugItem()
        // crm
        CallerIDShowDialog()
        CallerIDListDialog()
        CallerIDSelectOrderTypeDialog()
        // common dialog
        if (!ToastState.inputText.value.isBlank()) {
            // The cart bar is composed only while inputText holds non-blank text, and it receives
            // that text as its argument.
            OrderDetailShopCartBar(ToastState.inputText.value)
        }
        // common toast
        if (!ToastState.toastText.value.isBlank()) {
            // ClearMessageAction is passed so the toast can empty toastText. Once the text is
            // cleared, the non-blank check above fails and the toast leaves the composition.
            CommonToast(
                ToastState.toastText.value,
                ToastState.toastIconRes,
                ToastState.toastSize,
                ClearMessageAction
            )
        }
    }
}

/**
 * Shows targetFragment in the fl_frag container. A null target is ignored, and a target equal to
 * the current fragment leaves the container unchanged.
 */
fun switchFragment(
    supportFragmentManager: FragmentManager,
    currentFragment: Fragment?,
    targetFragment: Fragment?
) {
    if (targetFragment == null) {
        return
    }
    val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
    // With no current fragment, replace clears whatever is in the container and tags the target
    // with its class name.
    if (currentFragment == null) {
        transaction.replace(
            R.id.fl_frag,
            targetFragment,
            targetFragment.javaClass.name
        )
        transaction.commitAllowingStateLoss()
    } else {
        if (targetFragment != currentFragment) {
            // Hiding rather than removing keeps the old fragment and its state alive. A target not
            // yet added is added with its class name as tag, while one already added is simply
            // shown again.
            if (!targetFragment.isAdded) {
                transaction
                    .hide(currentFragment)
                    .add(R.id.fl_frag, targetFragment, targetFragment.javaClass.name)
                    .commit()
            } else {
                transaction
                    .hide(currentFragment)
                    .show(targetFragment)
                    .commit()
            }
        }
    }
}
