/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the prompt an input-text request shows.
 */
package com.pax.poslinkadmin.constant;

public enum InputTextPrompt {
    ENTER_TIP, ENTER_AMOUNT
}
