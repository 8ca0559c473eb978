/*
 * Hand-written in place of Hilt's generated key module for
 * com.fensaren.module_login.LoginViewModel (no processor runs here): its entry in the activity
 * graph's view-model keys marks LoginViewModel as a Hilt view model.
 */
package loginui;

public final class LoginViewModelKey {
    private LoginViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
