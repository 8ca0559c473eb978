/*
 * Hand-written in place of Hilt's generated CalriLioApplication_GeneratedInjector: the entry point
 * through which Hilt_CalriLioApplication has the application graph inject the Application.
 */
package app.ui.test;

import com.fensaren.calrilio.CalriLioApplication;

public interface CalriLioApplicationComponent {
    void inject(CalriLioApplication application);
}
