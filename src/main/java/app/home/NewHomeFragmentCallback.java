/*
 * Callback contract that receives a NewHomeFragment instance through its single method.
 */
package app.home;

import com.fensaren.module_home.new_ui.NewHomeFragment;

public interface NewHomeFragmentCallback {
    // Accept a `NewHomeFragment`.
    void acceptNewHomeFragment(NewHomeFragment newHomeFragment);
}
