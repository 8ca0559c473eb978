/*
 * Gets a fragment from the router by path and casts the result, which throws if it is not a
 * Fragment.
 */
package app.renbetor

import androidx.fragment.app.Fragment
import app.router.Router

object RenbeTorFragmentProvider {
    fun getRenbeTorFragment(): Fragment {
        return Router.helper.navigate("/module_app/web_pos") as Fragment
    }
}
