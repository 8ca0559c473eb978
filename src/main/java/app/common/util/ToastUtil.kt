/*
 * Builds and shows toasts through ToastUtils from the Blankj utility library, all sharing one look
 * set by newBaseToast: a drawable background, white 16-size text, centred. Icon toasts pass a view
 * built by inflateToastView, which fills a common layout with an optional translated message and
 * up to four edge icons, while text toasts pass a plain string. Icon, loading and text toasts use
 * the short duration, and the plain variants use the long one. Resource ids are resolved to
 * strings through StringResourceUtils before showing.
 */
package app.common.util

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.common.util.StringResourceUtils.Companion.getFormattedString
import app.common.util.StringResourceUtils.Companion.getTranslatedString
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ViewUtils
import com.fensaren.module_common.R

@SuppressLint("StaticFieldLeak")
object ToastUtil {

    /**
     * 基础配置的 ToastUtils
     */
    fun newBaseToast(): ToastUtils {
        return ToastUtils.make()
            .setBgResource(R.drawable.common_toast_bg)
            .setTextColor(Color.WHITE)
            .setTextSize(16)
            .setGravity(Gravity.CENTER, 0, 0)
    }

    /**
     * 创建自定义 ToastView（图标 + 文本）
     */
    fun inflateToastView(
        @StringRes resId: Int,
        @DrawableRes topRes: Int? = null,
        @DrawableRes leftRes: Int? = null,
        @DrawableRes rightRes: Int? = null,
        @DrawableRes bottomRes: Int? = null,
        showAnim: Boolean = false
    ): View {
        // A new view is inflated for each toast, and the !! lookups throw if the layout lacks the
        // expected ids.
        val view = ViewUtils.layoutId2View(R.layout.common_toast_view)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)!!

        // Ids of zero or below hide the message row, which lets showLoading with its default of 0
        // show the spinner icon alone.
        if (resId > 0) {
            tvMsg.visibility = View.VISIBLE
            tvMsg.setText(getTranslatedString(resId))
        } else {
            tvMsg.visibility = View.GONE
        }

        topRes?.let {
            val topIconView = view.findViewById<View>(R.id.utvTopIconView)!!
            // An icon view becomes visible only when the drawable resolves, and otherwise keeps
            // the visibility the layout gives it.
            ContextCompat.getDrawable(Utils.getApp(), it)?.let { d ->
                ViewCompat.setBackground(topIconView, d)
                topIconView.visibility = View.VISIBLE
            }
            if (showAnim) {
                topIconView.rotation = 0f
                val animator = ObjectAnimator.ofFloat(topIconView, "rotation", 0f, 360f).apply {
                    duration = 2000
                    // repeatCount 1 plays the 0 to 360 degree turn twice, so the icon spins for
                    // about 4 seconds in total.
                    repeatCount = 1
                }
                animator.start()
            }
        }

        leftRes?.let {
            val leftIconView = view.findViewById<View>(R.id.utvLeftIconView)!!
            ContextCompat.getDrawable(Utils.getApp(), it)?.let { d ->
                ViewCompat.setBackground(leftIconView, d)
                leftIconView.visibility = View.VISIBLE
            }
        }

        rightRes?.let {
            val rightIconView = view.findViewById<View>(R.id.utvRightIconView)!!
            ContextCompat.getDrawable(Utils.getApp(), it)?.let { d ->
                ViewCompat.setBackground(rightIconView, d)
                rightIconView.visibility = View.VISIBLE
            }
        }

        bottomRes?.let {
            val bottomIconView = view.findViewById<View>(R.id.utvBottomIconView)!!
            ContextCompat.getDrawable(Utils.getApp(), it)?.let { d ->
                ViewCompat.setBackground(bottomIconView, d)
                bottomIconView.visibility = View.VISIBLE
            }
        }

        return view
    }

    /**
     * 显示带图标的 Toast
     */
    fun showIconResToast(stringRes: Int, drawableRes: Int) {
        // The same drawable is set as the builder's top icon and drawn in the custom view's top
        // slot.
        newBaseToast()
            .setTopIcon(drawableRes)
            .setDurationIsLong(false)
            .show(
                inflateToastView(
                    stringRes,
                    topRes = drawableRes
                )
            )
    }

    /**
     * Builds the same toast as showIconResToast. showFailure goes through here, while showSuccess
     * and showFailureIcon go through showIconResToast.
     */
    fun showIconToast(stringRes: Int, drawableRes: Int) {
        newBaseToast()
            .setTopIcon(drawableRes)
            .setDurationIsLong(false)
            .show(
                inflateToastView(
                    stringRes,
                    topRes = drawableRes,
                )
            )
    }

    /**
     * 显示纯文本 Toast
     */
    fun showPlainToast(text: String) {
        // Plain toasts stay up for the long duration, unlike showTextToast, which is otherwise
        // identical.
        newBaseToast()
            .setDurationIsLong(true)
            .show(text)
    }

    /**
     * 显示纯文本 (资源文本)
     */
    fun showPlainRes(stringRes: Int) {
        showPlainToast(getTranslatedString(stringRes))
    }

    /**
     * 显示纯文本(格式化资源文本)
     */
    fun showPlainFormat(stringRes: Int, params: String) {
        // params is passed as the one format argument for the resource string.
        showPlainToast(getFormattedString(stringRes, params))
    }

    /**
     * 显示普通文本 Toast
     */
    fun showTextToast(text: String) {
        newBaseToast()
            .setDurationIsLong(false)
            .show(text)
    }

    /**
     * 显示普通文本(格式化资源文本)
     */
    fun showTextFormat(stringRes: Int, params: String) {
        showTextToast(getFormattedString(stringRes, params))
    }

    /**
     * 显示普通文本(资源文本)
     */
    fun showTextRes(stringRes: Int) {
        showTextToast(getTranslatedString(stringRes))
    }

    /**
     * 显示成功
     */
    fun showSuccess(stringRes: Int = R.string.common_success) {
        showIconResToast(stringRes, R.drawable.ic_common_success)
    }

    /**
     * 显示失败
     */
    fun showFailure(stringRes: Int = R.string.common_fail) {
        showIconToast(stringRes, R.drawable.ic_common_failure)
    }

    /**
     * 网络错误
     */
    fun showNetworkError() {
        // Network errors reuse the failure icon with a fixed message resource.
        showFailureIcon(R.string.common_network_error_tips)
    }

    /**
     * 加载中
     */
    fun showLoading(stringRes: Int = 0) {
        // Uses the loading drawable as the top icon with rotation enabled, so with no message id
        // the toast shows only the spinning icon.
        newBaseToast()
            .setTopIcon(R.drawable.loading)
            .setDurationIsLong(false)
            .show(
                inflateToastView(
                    stringRes,
                    topRes = R.drawable.loading,
                    showAnim = true
                )
            )
    }

    /**
     * 显示失败图标 Toast
     */
    fun showFailureIcon(stringRes: Int = R.string.common_fail) {
        showIconResToast(stringRes, R.drawable.ic_common_failure)
    }

    /**
     * 手动取消当前显示的 Toast
     */
    fun cancel() {
        // Lets a caller hide a loading toast before its short duration ends.
        ToastUtils.cancel()
    }
}
