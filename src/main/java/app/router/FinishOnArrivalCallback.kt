/*
 * A navigation callback that finishes the given activity when routing reaches its target, but only
 * when an activity is present and isFinish is true.
 */
package app.router

import android.app.Activity

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback

class FinishOnArrivalCallback(private val activity: Activity?, private val isFinish: Boolean) : NavCallback() {
    override fun onArrival(postcard: Postcard?) {
        if (activity != null && isFinish) {
            activity.finish()
        }
    }
}
