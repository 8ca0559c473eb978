/*
 * Static factories that each build one terminal wrapper, Payload, Device, Manage, Form or Ped,
 * from a given BaseTerminal. Every call constructs a new wrapper object, so callers obtain
 * separate instances built on the terminal they pass.
 */
package app.renvanix;

import com.pax.poslinkadmin.BaseTerminal;
import com.pax.poslinkadmin.device.Device;
import com.pax.poslinkadmin.form.Form;
import com.pax.poslinkadmin.manage.Manage;
import com.pax.poslinkadmin.payload.Payload;
import com.pax.poslinkadmin.ped.Ped;

public final class RenvaNixFactory {

    public static Payload createPayload(final BaseTerminal baseTerminal) {
        return new Payload(baseTerminal);
    }

    public static Device createDevice(final BaseTerminal baseTerminal) {
        return new Device(baseTerminal);
    }

    public static Manage createManage(final BaseTerminal baseTerminal) {
        return new Manage(baseTerminal);
    }

    public static Form createForm(final BaseTerminal baseTerminal){
        return new Form(baseTerminal);
    }

    public static Ped createPed(final BaseTerminal baseTerminal){
        return new Ped(baseTerminal);
    }

}
