/*
 * Hand-written in place of Hilt's generated entry point: Hilt_AddDalneLorActivity has the activity
 * graph inject an AddDalneLorActivity through it.
 */
package tagprinterdi;

import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity.AddDalneLorActivity;

public interface AddDalneLorComponent {
    void injectAddDalneLorActivity(AddDalneLorActivity activity);
}
