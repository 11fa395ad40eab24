/*
 * Holds one int read from the element's text; parseInt throws NumberFormatException when that text
 * is not a decimal integer.
 */
package com.braverex.sync;

import com.braverex.util.Xml;

public class SyncInteger extends Sync {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int update) {
        this.value = update;
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);
        value = Integer.parseInt(xml.getData());
    }

}
