/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): the keyboard an input-text request shows.
 */
package com.pax.poslinkadmin.constant;

public enum InputType {
    CURRENCY, NUMERIC, ALPHANUMERIC
}
