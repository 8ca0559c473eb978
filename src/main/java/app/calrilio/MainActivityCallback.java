/*
 * Callback contract that receives a MainActivity instance through its single method.
 */
package app.calrilio;

import com.fensaren.calrilio.main.ui.MainActivity;

public interface MainActivityCallback {
    // Accept a `MainActivity`.
    void acceptMainActivity(MainActivity mainActivity);
}
