package app.router

import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

class Router {

    companion object Navigator {

        /**
         * Every postcard starts with an empty Bundle for the extras added later.
         */
        fun buildPostcard(path: String): Postcard = ARouter.getInstance().build(path)
            .with(Bundle())

        /**
         * CLEAR_TOP reuses an existing target activity and drops the activities above it.
         */
        fun navigateTo(path: String) {
            buildPostcard(path)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation()
        }

        fun navigate(path: String) = buildPostcard(path).navigation()

        /** The same postcard as [buildPostcard], for callers that add extras before navigating. */
        fun build(path: String): Postcard = buildPostcard(path)

        /** Opens the screen at [path], or gives the fragment registered there. */
        fun navigation(path: String): Any? = buildPostcard(path).navigation()

        /** The module routes' helper: `Router.helper.build(path)`, `Router.helper.get(path)`. */
        val helper: RouterHelper
            get() = RouterHelper

    }

}
