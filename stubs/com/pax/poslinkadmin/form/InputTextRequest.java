/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): a text entry on the terminal: its prompt, keyboard and maximum length.
 */
package com.pax.poslinkadmin.form;

import com.pax.poslinkadmin.constant.InputTextPrompt;
import com.pax.poslinkadmin.constant.InputType;

public class InputTextRequest {
    private InputTextPrompt title;
    private InputType inputType;
    private String maxLength;

    public void setTitle(InputTextPrompt title) { this.title = title; }
    public void setInputType(InputType inputType) { this.inputType = inputType; }
    public void setMaxLength(String maxLength) { this.maxLength = maxLength; }

    public InputTextPrompt getTitle() { return title; }
    public InputType getInputType() { return inputType; }
    public String getMaxLength() { return maxLength; }
}
