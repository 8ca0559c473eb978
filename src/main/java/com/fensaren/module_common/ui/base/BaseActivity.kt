/*
 * Base activity that themes its context, keeps the locale applied and calls LanguageUtils.attachBaseContext on attach,
 * resume and configuration changes. It swallows the forward-delete key, and on finish it cancels
 * the jobs subclasses put in activeJobs and can skip the exit animation. It also keeps the
 * Presentations on secondary displays, one per display id. A display listener registered in
 * onCreate prunes dead ones, and onDestroy unregisters it, then dismisses and clears them all.
 */
package com.fensaren.module_common.ui.base

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.runtime.Composable
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.hardware.screen2.DisplaySetting
import com.fensaren.hardware.screen2.HelpHandPresentation
import com.fensaren.module_common.R
import reporting.ErrorReporter
import event.AppEventHub
import helpers.LocaleHelper
import app.common.util.ToastUtil
import kotlinx.coroutines.Job
import setup.ActivitySetup

abstract class BaseActivity : AppCompatActivity() {

    /**
     * 为 true 时 finish() 不播放退出动画。
     */
    @JvmField
    var exitAnimClose: Boolean = false

    /**
     * With no argument this turns the exit animation off. It only takes effect when finish() reads
     * the field.
     */
    open fun setExitAnimClose(isExitAnimClose: Boolean = true) {
        this.exitAnimClose = isExitAnimClose
    }

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LanguageUtils.attachBaseContext, not newBase, supplies the configuration captured here and
        // becomes the base of the wrapper.
        val context = LanguageUtils.attachBaseContext(newBase)
        val config = context.resources.configuration
        val themeResId = R.style.Theme_CalriLio
        // 以 Theme_CalriLio 主题包装 Context，并沿用当前配置
        val wrappedContext = object : ContextThemeWrapper(context, themeResId) {
            override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
                // Any override passed in later is overwritten field by field with the
                // configuration captured at attach time before it reaches super. A null override
                // passes through unchanged.
                overrideConfiguration?.setTo(config)
                super.applyOverrideConfiguration(overrideConfiguration)
            }
        }
        super.attachBaseContext(wrappedContext)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LanguageUtils.attachBaseContext(this)
    }

    @Suppress("DEPRECATION")
    override fun getResources(): Resources {
        // adjustResources runs on every getResources call. The value returned comes from a second
        // super call, not the adjusted reference.
        val res = super.getResources()
        LocaleHelper.adjustResources(res)
        return super.getResources()
    }

    override fun onResume() {
        super.onResume()
        LanguageUtils.attachBaseContext(this)
    }

    /**
     * 拦截 KEYCODE_FORWARD_DEL 按键，不再向下分发。
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true consumes both the down and up events, so neither views nor super ever see
        // forward delete.
        if (event.keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            // 吞掉该按键
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Only finish() cancels these. An activity destroyed without finish() being called leaves them
     * running.
     */
    protected val activeJobs = mutableListOf<Job>()

    /**
     *  Activity finish 时取消所有正在执行的 Job
     */
    override fun finish() {
        activeJobs.forEach { job ->
            if (job.isActive) {
                job.cancel()
            }
        }
        activeJobs.clear()
        // The override is set before super.finish() so it applies to this close transition.
        if (exitAnimClose) {
            applyNoAnimTransition()
        }
        super.finish()
    }

    /**
     * 关闭页面时不播放退出动画
     */
    private fun applyNoAnimTransition() {
        // API 34 and above use overrideActivityTransition for the close transition. Older versions
        // fall back to overridePendingTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_CLOSE,
                R.anim.no_anim,
                R.anim.no_anim
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
        }
    }

    // ── 副屏 Presentation 管理 ────────────────────────────────────────────
    private var presentations = mutableListOf<HelpHandPresentation?>()
    // 使用 by lazy 确保 DisplayManager 只在需要时才初始化
    val displayManager: DisplayManager by lazy {
        // First accessed in onCreate, when the display listener is registered.
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * 监听屏幕变化，清理失效的 Presentation
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        // A removed or changed display triggers a scan of all presentations, not just those on
        // displayId. Added displays are ignored because presentations are only created by
        // initPresentation.
        override fun onDisplayRemoved(displayId: Int) {
            removeDeadPresentations()
        }
        override fun onDisplayChanged(displayId: Int) {
            removeDeadPresentations()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the flag as both value and mask sets FLAG_WATCH_OUTSIDE_TOUCH without touching
        // other window flags.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        LocaleHelper.applyLocale(this)
        LocaleHelper.initLocale(this)

        ActivitySetup.apply(this)

        // 配置 StatusBar（子类可重写 configureStatusBar() 覆盖）
        configureStatusBar()

        // 监听屏幕变化
        try {
            // A null handler delivers callbacks on the calling thread's looper. A failure is only
            // logged, and the activity runs without pruning.
            displayManager.registerDisplayListener(displayListener, null)
        } catch (e: Exception) {
            ErrorReporter.log("CDS_DIAG", "注册 DisplayListener 失败: ${e.message}")
        }
    }

    override fun onDestroy() {
        ToastUtil.cancel()
        AppEventHub.release()
        // 取消监听屏幕变化
        try {
            // The listener is removed before the list is dismissed and cleared. Errors here are
            // ignored.
            displayManager.unregisterDisplayListener(displayListener)
        } catch (_: Exception) {}

        // 彻底释放所有副屏 Presentation
        dismissAllPresentations()

        super.onDestroy()
    }

    /** 子类可重写此方法自定义状态栏 */
    protected open fun configureStatusBar() {
        // Subclasses override this to replace the BarUtils.setStatusBarLightMode(this, true) call entirely.
        BarUtils.setStatusBarLightMode(this, true)
    }
    /**
     * 在指定 display 上显示 Presentation：已有存活的直接 show，否则清理失效的后重建。
     *
     * @param displayId      Presentation 需要显示的 display
     * @param displaySetting 副屏显示设置
     * @param screen2View    副屏显示的内容
     */
    fun initPresentation(displayId: Int, displaySetting: DisplaySetting? = null, screen2View: @Composable () -> Unit) {
        val className = this.javaClass.simpleName

        // Null entries are skipped, so only real presentations on this displayId are considered.
        val myViews = presentations.filter {
            it != null && it.displayId == displayId
        }

        val alive = myViews.find { it != null && it.isAlive(this) }
        // An alive one is re-shown as is, so the displaySetting and screen2View passed here are
        // ignored. For example, if display 2 holds one alive and one dead entry, the alive one is
        // shown and the dead one stays until the listener prunes it.
        if (alive != null) {
            alive.show()
            return
        }

        // 清理死亡 Presentation
        myViews.forEach {
            try { it?.dismiss() } catch (_: Exception) {}
            // Each matching entry is removed even if dismiss threw.
            presentations.remove(it)
        }

        ErrorReporter.log("CDS_DIAG", "[$className] 无存活Presentation，重建 displayId=$displayId")

        val presentation = HelpHandPresentation()
        presentation.addPresentation(this, displayId, displaySetting)
        presentation.setContent { screen2View() }
        presentation.show()
        // It is tracked only after show() returns, so a presentation whose show throws is not kept
        // in the list.
        presentations.add(presentation)
    }

    private fun removeDeadPresentations() {
        if (presentations.isEmpty()) return
        val className = this.javaClass.simpleName

        // filter builds a separate list, so removing from presentations while looping is safe.
        // Null entries never count as dead and stay in the list.
        val dead = presentations.filter { it != null && !it.isAlive(this) }
        dead.forEach { p ->
            ErrorReporter.log("CDS_DIAG", "[$className] DisplayListener清理僵尸: ${p?.stateDesc()}")
            try { p?.dismiss() } catch (_: Exception) {}
            presentations.remove(p)
        }
    }

    private fun dismissAllPresentations() {
        val className = this.javaClass.simpleName
        if (presentations.isEmpty()) return
        // Each dismiss failure is logged per index, so one bad entry doesn't stop the rest. Nulls
        // are logged and skipped.
        presentations.forEachIndexed { i, p ->
            ErrorReporter.log("CDS_DIAG", "[$className] dismissAll[$i]: ${p?.stateDesc()}")
            try { p?.dismiss() } catch (e: Exception) {
                ErrorReporter.log("CDS_DIAG", "[$className] dismiss[$i]异常: ${e.message}")
            }
        }
        presentations.clear()
    }

}
