/*
 * Keeps keyed child Sync elements in insertion order, with keys compared ignoring case, and
 * updates them from item children that carry a key attribute.
 */
package com.braverex.sync;

import com.braverex.util.Xml;

import java.util.ArrayList;

public abstract class SyncMap extends Sync {

    private static class SyncMapElement {
        String key;
        Sync value;
    };

    private ArrayList<SyncMapElement> arElements = new ArrayList<SyncMap.SyncMapElement>();

    public int getCount() {
        return arElements.size();
    }

    /**
     * Out-of-range indices return the string "0", not null.
     */
    public String getKeyAt(int index) {
        return (index >= 0 && index < arElements.size()) ? arElements.get(
                index).key : "0";
    }

    public Sync getValueAt(int index) {
        return (index >= 0 && index < arElements.size()) ? arElements.get(
                index).value : null;
    }

    /**
     * A linear scan returns the first key that matches ignoring case, or null.
     */
    public Sync getValue(String key) {

        for (int i = 0; i < arElements.size(); i++) {
            if (arElements.get(i).key.equalsIgnoreCase(key))
                return arElements.get(i).value;
        }
        return null;
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);
        Xml xmlChild = xml.getChild("item");
        while (xmlChild != null) {
            String key = xmlChild.getAttrib("key");
            Sync element = getValue(key);
            // An unseen key gets a new element from createElement, appended at the end, so
            // repeated loads update entries in place instead of duplicating them.
            if (element == null) {
                element = createElement();
                SyncMapElement mapElement = new SyncMapElement();
                mapElement.value = element;
                mapElement.key = key;
                arElements.add(mapElement);
            }
            element.loadFromXml(xmlChild);
            xmlChild = xmlChild.getNext("item");

        }
    }

    public abstract Sync createElement();

}
