package homepage

import com.fensaren.module_home.new_ui.HomeFragment

/** Makes the main screen's home page, the "home" root that FragmentPageSwitcher shows. */
object HomeFragmentFactory {
    fun newHomeFragment(): HomeFragment = HomeFragment()
}
