/*
 * Manages one DifferentDisplay on a chosen secondary display and takes it through setup, content,
 * showing and teardown. Callers run addPresentation first. It finds the display, builds the dialog
 * without showing it, and writes the screen width and font mode into the file-level
 * presentationScale and presentationFontMode that the sizing helpers read. Callers then run
 * setContent and show. isAlive and stateDesc check the same three conditions (stopped, showing,
 * display present): isAlive uses them to decide reuse, and stateDesc turns them into log text.
 */
package com.fensaren.hardware.screen2

import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.util.DisplayMetrics
import android.view.Gravity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import reporting.ErrorReporter

class HelpHandPresentation {

    /**
     * Set by addPresentation and cleared only when show throws.
     */
    private var presentation: DifferentDisplay? = null

    /**
     * 记录 addPresentation 时使用的 displayId，isAlive() 用此值比对。
     */
    var displayId: Int = -1

    /**
     * Pixel size of the display from the last successful addPresentation; both stay 0 before that.
     */
    var mScreenWidth = 0
    var mScreenHeight = 0

    /**
     *
     * @param context Context 用于获取 DisplayManager
     * @param displayID Int
     * @param displaySetting DisplaySetting?
     */
    fun addPresentation(
        context: Context,
        displayID: Int,
        displaySetting: DisplaySetting? = null
    ) {
        val displayManager =
            context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Matches by id among the currently attached displays. If none matches, the method returns
        // and leaves the dialog, sizes and globals from any earlier call unchanged.
        val display = displayManager.displays.firstOrNull { it.displayId == displayID }
        if (display == null) {
            // 未找到对应副屏时跳过创建。
            ErrorReporter.log(
                "CDS_DIAG",
                "addPresentation 未找到 displayId=$displayID 的副屏，跳过创建"
            )
            return
        }

        this.displayId = display.displayId
        // Each call builds a new dialog, which stays hidden until show is called.
        presentation = DifferentDisplay(context, display)

        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        mScreenWidth = metrics.widthPixels
        mScreenHeight = metrics.heightPixels
        // Ratio of the screen width to 1280. A 1920-pixel width gives 1.5 and an 800-pixel width
        // gives 0.625. The value is global, so the latest call sets it for every reader.
        presentationScale = mScreenWidth / 1280f

        // A null setting or an empty size falls back to large. Any other string is stored as
        // given, and getScaleFontSize treats unknown values like normal.
        presentationFontMode = if (displaySetting != null && displaySetting.cartTextDisplaySize.isNotEmpty()) {
            displaySetting.cartTextDisplaySize
        } else {
            SCREEN_ORDER_FONT_SIZE_LARGE
        }

        presentation?.window?.apply {
            setFormat(PixelFormat.RGBA_8888)
            // Places the window against the right edge, vertically centered.
            setGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
        }

        return
    }

    /**
     * 销毁副屏 presentation
     */
    fun dismiss() {
        try {
            presentation?.dismiss()
        } catch (e: Exception) {
            // A failure is logged with the current state and swallowed, so callers do not see an
            // exception.
            ErrorReporter.log("CDS_DIAG", "dismiss异常: ${stateDesc()}, err=${e.message}")
        }
        // 此处不把 presentation 置 null。
    }

    /**
     * 判断 presentation 是否仍可复用：未 stop、正在显示且对应副屏仍存在。
     */
    fun isAlive(context: Context): Boolean {
        val p = presentation ?: return false
        if (p.isStopped()) return false
        if (!p.isShowing) return false
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // Compares against the id stored by the last successful addPresentation.
        if (dm.displays.none { it.displayId == displayId }) return false
        return true
    }

    fun show() {
        try {
            presentation?.show()
        } catch (e: Exception) {
            e.printStackTrace()
            // Dropping the reference after a failed show turns later setContent calls into no-ops
            // and makes isAlive return false until addPresentation runs again.
            this.presentation = null
        }
    }

    fun setContent(screen2View: @Composable () -> Unit) {
        // Does nothing when no dialog exists, so it must follow addPresentation.
        val context = presentation?.context ?: return
        val composeView = ComposeView(context).apply {
            setContent {
                // Density 1 with font scale 1 makes one dp and one sp equal one pixel. Sizes
                // passed through getScaleValue and getScaleFontSize are therefore in screen
                // pixels.
                CompositionLocalProvider(
                    LocalDensity provides Density(
                        1f,
                        1f
                    )
                ) {
                    screen2View()
                }
            }
        }
        // Goes through the overridden setContentView, which installs the lifecycle, ViewModel and
        // saved-state owners that ComposeView looks up on the decor view when it attaches.
        presentation?.setContentView(composeView)
    }

    // 描述当前 presentation 状态（连同 displayId），用于日志
    fun stateDesc(): String {
        val p = presentation ?: return "presentation=null, displayId=$displayId"
        val stopped = p.isStopped()
        val showing = p.isShowing
        // Looks up the display through the dialog's own context. If the service is missing, the
        // display counts as absent.
        val exists = (p.context.getSystemService(Context.DISPLAY_SERVICE)
            as? android.hardware.display.DisplayManager)
            ?.displays?.any { it.displayId == displayId } == true
        return "displayId=$displayId, isShowing=$showing, isStopped=$stopped, displayExists=$exists"
    }
}
