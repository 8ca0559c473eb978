/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): one button of a show-dialog request.
 */
package com.pax.poslinkadmin.util;

public final class SdButton {
    private final String name;

    private SdButton(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public SdButton build() {
            return new SdButton(name);
        }
    }
}
