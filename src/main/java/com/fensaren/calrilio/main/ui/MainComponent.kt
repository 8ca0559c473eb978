/*
 * Composes the app's main screen: MainContent watches MainViewModel's page and recovery state,
 * shows a title row, and embeds an inflated fragment container through AndroidView. Once recovery
 * reports READY and that container exists, it asks MainActivity to show the current page's
 * fragment. MainScreen always composes MainContent first, then either covers it with a blocking
 * restore overlay or, once ready, composes the app-wide hosts and dialogs. switchFragment swaps
 * fragments inside R.id.fl_frag, hiding rather than removing the old one so its state survives.
 */
package com.fensaren.calrilio.main.ui

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.KeyboardUtils
import app.ext.clickableWithClearFocus
import com.fensaren.module_common.ui.view.showLoadingView
import com.fensaren.module_common.ui.view.showToast
import com.fensaren.module_crm.caller_id.ui.CallerIDListDialog
import com.fensaren.module_crm.caller_id.ui.CallerIDShowDialog
import com.fensaren.module_crm.caller_id.ui.CallerIDCustomerDetailDialog
import com.fensaren.calrilio.R
import com.fensaren.calrilio.main.MainRecoveryState
import com.fensaren.calrilio.main.MainViewModel
import com.fensaren.calrilio.main.ui.view.WorkBenchView
import com.fensaren.calrilio.main.ui.view.WorkBenchViewDialogLayer
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import com.fensaren.module_common.ui.view.NewCommonDialogForMainEvent
import title.StateTitleMap
import theme.AppTypography
import app.common.util.ToastUtil
import app.payment.terminal.ExpiredTipDialog
import app.payment.terminal.FirstRunningDialogView

@Composable
fun MainContent() {
    val viewModel: MainViewModel = viewModel()
    val workBenchViewModel: V2WorkBenchViewModel = viewModel()
    val activity = LocalContext.current as FragmentActivity
    val pageState by viewModel.pageState.collectAsState()
    // Zero means no back press has been recorded yet, which the double-press exit check depends
    // on.
    val lastPressExitTime = remember { mutableStateOf(0L) }
    // Stays null until the AndroidView factory runs, so navigation waits for the container to
    // exist.
    val fragmentHostView = remember { mutableStateOf<FrameLayout?>(null) }

    // Pages with no entry in StateTitleMap get an empty title instead of failing the lookup.
    val pageTitle = StateTitleMap.titles()[pageState]?.let { stringResource(it) } ?: ""
    val recoveryState = viewModel.recoveryState.collectAsState().value

    // Show the current page's fragment once the runtime is ready and the container view exists
    LaunchedEffect(pageState, recoveryState, fragmentHostView.value) {
        // The effect reruns whenever the page, the recovery state or the container changes. For
        // example, if recovery goes from restoring to READY while the page is "home", this call
        // runs navigateTo("home").
        if (recoveryState == MainRecoveryState.READY && fragmentHostView.value != null) {
            (activity as MainActivity).navigateTo(pageState)
        }
    }

    Column(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The web page has no header row, so its content starts at the top of the Box.
            if (pageState != "web_page") {
                // zIndex 2 keeps this row drawn and clickable above the AndroidView, which is
                // declared later in the same Box.
                Row(
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .height(60.dp)
                        .zIndex(2f)
                        .clickableWithClearFocus("MainContent") {
                            KeyboardUtils.hideSoftInput(activity)
                            workBenchViewModel.delayShowWorkBench()
                        },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_home),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp)
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    Text(
                        text = pageTitle,
                        style = AppTypography
                            .bodyStyle()
                            .copy(color = Color.White)
                    )
                }
            }

            // The factory runs only when the view is first created. Publishing the container here
            // is what lets the LaunchedEffect proceed.
            AndroidView(factory = { context ->
                val fragmentContainerView = LayoutInflater.from(context)
                    .inflate(R.layout.fragment_container, null) as FrameLayout
                fragmentHostView.value = fragmentContainerView
                fragmentContainerView
            })
        }
    }

    // The handler reads pageState.value at press time rather than the captured pageState, so it
    // always sees the current page.
    BackHandler {
        // On these two pages, back only refreshes the work bench and leaves the page state
        // unchanged.
        if (viewModel.pageState.value == "web_page" || viewModel.pageState.value == "cash drawer") {
            workBenchViewModel.showWorkBench()
            return@BackHandler
        } else if ("home" == viewModel.pageState.value) {
            val lastExitTime = lastPressExitTime.value
            // Second press within three seconds: first press at 10000 ms stores the time and shows
            // the toast; a press at 12500 ms gives 2500 ≤ 3000, so the task moves to the
            // background without finishing the activity.
            if (lastExitTime != 0L && System.currentTimeMillis() - lastExitTime <= 3000L) {
                activity.moveTaskToBack(true)
            } else {
                lastPressExitTime.value = System.currentTimeMillis()
                ToastUtil.showPlainRes(R.string.main_exit_confirm)
            }
            return@BackHandler
        } else {
            // Back from every other page returns to home.
            viewModel.navigateTo("home")
            return@BackHandler
        }
    }
}

/**
 * The overlay and the hosts below read the same MainViewModel instance that MainContent obtains,
 * because viewModel() is scoped to the same owner.
 */
@Composable
fun MainScreen() {
    val workBenchViewModel = viewModel<V2WorkBenchViewModel>()
    val viewModel = viewModel<MainViewModel>()
    val recoveryState = viewModel.recoveryState.collectAsState().value
    // Composed even while restoring, so the fragment container is inflated and ready as soon as
    // recovery completes.
    MainContent()
    if (recoveryState != MainRecoveryState.READY) {
        val interactionSource = remember { MutableInteractionSource() }
        // The clickable has no indication and an empty onClick, so it swallows touches and nothing
        // underneath can be tapped during a restore.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF070722))
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {},
                ),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                if (recoveryState == MainRecoveryState.FAILED) {
                    Text(
                        text = stringResource(com.fensaren.module_common.R.string.runtime_restore_failed),
                        color = Color.White,
                    )
                    // Retry forces a refresh rather than reusing whatever the earlier attempt left
                    // behind.
                    Button(onClick = { viewModel.restoreRuntime(retryNetwork = true) }) {
                        Text(text = stringResource(R.string.runtime_retry))
                    }
                } else {
                    CircularProgressIndicator()
                    Text(
                        text = stringResource(com.fensaren.module_common.R.string.runtime_restoring),
                        color = Color.White,
                    )
                }
            }
        }
        // Returning early keeps every host below out of composition until the runtime is READY.
        return
    }
    NewCommonDialogForMainEvent()
    // The first-run prompt about online order notifications (MainViewModel.loadUserSession decides it).
    FirstRunningDialogView()
    // The work bench and its overlay are composed only while the visibility flag is true.
    if (workBenchViewModel.workBenchVisible.value) {
        WorkBenchView()
        WorkBenchViewDialogLayer()
    }
    CallerIDShowDialog()
    CallerIDListDialog()
    CallerIDCustomerDetailDialog()
    // The shop version's reminder, and once it has expired the dialog that only logs out.
    ExpiredTipDialog()
    showLoadingView()
    showToast()
}

/**
 * A null newF is a no-op, and passing the same fragment as both old and new does nothing.
 * Fragments are tagged with their class name, so each class can be found again by tag.
 */
fun switchFragment(
    supportFragmentManager: FragmentManager,
    oldF: Fragment?,
    newF: Fragment?
) {
    if (newF == null) return
    val transaction = supportFragmentManager.beginTransaction()
    if (oldF == null) {
        // With no old fragment known, replace clears anything already in fl_frag. The commit
        // tolerates state loss, so it does not throw after state has been saved.
        transaction.replace(R.id.fl_frag, newF, newF.javaClass.name)
        transaction.commitAllowingStateLoss()
        return
    }
    if (newF != oldF) {
        // Adding a fragment on first use and then only toggling hide and show keeps every visited
        // fragment alive and its state intact.
        if (!newF.isAdded) {
            transaction
                .hide(oldF)
                .add(R.id.fl_frag, newF, newF.javaClass.name)
                .commit()
        } else {
            transaction
                .hide(oldF)
                .show(newF)
                .commit()
        }
    }
}
