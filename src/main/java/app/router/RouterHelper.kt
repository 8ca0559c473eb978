package app.router

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens the module screens and fragments that are registered with ARouter under a path.
 */
object RouterHelper {
    /** The postcard for [path], to add extras to and navigate with. */
    fun build(path: String): Postcard = Router.buildPostcard(path)

    /** The fragment registered under [path], or null when no route has that path. */
    fun getFragment(path: String): Any? = ARouter.getInstance().build(path).navigation()

    /** Opens the screen at [path], or gives the fragment registered there. */
    fun navigate(path: String): Any? = build(path).navigation()

    /** The fragment at [path], as [navigate] gives it. */
    fun get(path: String): Any? = navigate(path)
}
