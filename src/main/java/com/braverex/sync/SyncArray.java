/*
 * Keeps an index-ordered list of child Sync elements, made by the subclass's createElement, and
 * updates them from item children that carry an index attribute.
 */
package com.braverex.sync;

import android.util.Log;

import com.braverex.util.Xml;

import java.util.ArrayList;

public abstract class SyncArray extends Sync {
    private ArrayList<Sync> arElements = new ArrayList<Sync>();

    public Sync getAt(int index) {
        return (index >= 0 && index < arElements.size()) ? arElements
                .get(index) : null;
    }

    public void removeAt(int index) {
        if (arElements.size() == 0 || index < 0 || index >= arElements.size())
            return;
        arElements.remove(index);
    }

    public int getCount() {
        return arElements.size();
    }

    public abstract Sync createElement();

    @Override
    public void loadFromXml(Xml xml) {
        Log.e("LoadURL", "OK");
        super.loadFromXml(xml);

        Xml xmlChild = xml.getChild("item");
        while (xmlChild != null) {
            int id = Integer.parseInt(xmlChild.getAttrib("index"));
            Sync element = getAt(id);
            // An index equal to the current size appends a new element. Example: with 2 elements,
            // index 2 appends, while index 5 or a negative index finds nothing and is skipped.
            if (element == null && id == arElements.size()) {
                element = createElement();
                arElements.add(element);
            }
            if (element != null) {
                element.loadFromXml(xmlChild);
            }
            xmlChild = xmlChild.getNext("item");

        }
    }

    public ArrayList<Sync> getArElements() {
        return arElements;
    }
    
}
