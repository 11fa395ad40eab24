/*
 * Holds one string synchronised from XML, taken from the element's data when loaded.
 */
package com.braverex.sync;

import com.braverex.util.Xml;

public class SyncString extends Sync {
    private String value;

    public SyncString() {
        this.value = "";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String update) {
        this.value = update;
    }

    @Override
    public void loadFromXml(Xml xml) {
        // Base loading runs first, then the value is replaced by the element's data.
        super.loadFromXml(xml);
        this.value = xml.getData();
    }
}
