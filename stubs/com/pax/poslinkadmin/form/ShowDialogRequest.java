/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): a dialog with a title and up to four buttons shown on the terminal.
 */
package com.pax.poslinkadmin.form;

import com.pax.poslinkadmin.util.SdButton;

import java.util.ArrayList;
import java.util.List;

public class ShowDialogRequest {
    private String title;
    private final SdButton[] buttons = new SdButton[4];

    public void setTitle(String title) { this.title = title; }
    public void setButton1(SdButton button) { buttons[0] = button; }
    public void setButton2(SdButton button) { buttons[1] = button; }
    public void setButton3(SdButton button) { buttons[2] = button; }
    public void setButton4(SdButton button) { buttons[3] = button; }

    public String getTitle() { return title; }

    /** The buttons set, in order (button 1 first). */
    public List<SdButton> buttons() {
        List<SdButton> list = new ArrayList<>();
        for (SdButton b : buttons) if (b != null) list.add(b);
        return list;
    }
}
