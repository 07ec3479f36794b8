/*
 * Holds one string, set only in the constructor and read through getValue.
 */
package com.sollavo.mobile_manager.ui.model;

public class ValueHolder {
    private String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
