/*
 * Routes XML children to registered named Sync attributes. loadFromXml hands each child to every
 * attribute whose name matches it, ignoring case, and marks a change; children that match nothing
 * are ignored.
 */
package com.braverex.sync;

import com.braverex.util.Xml;

import java.util.ArrayList;

public class SyncBase extends Sync {

    private static class SyncBaseElement {
        String name;
        Sync attrib;
    }

    private ArrayList<SyncBaseElement> arElements = null;
    private boolean isChange;

    public SyncBase() {
        arElements = new ArrayList<SyncBase.SyncBaseElement>();
        isChange = false;
    }

    @Override
    public void loadFromXml(Xml xml) {
        super.loadFromXml(xml);
        Xml xmlChild = xml.getChild();
        while (xmlChild != null) {
            String s = xmlChild.getName();
            for (int i = 0; i < arElements.size(); i++) {
                SyncBaseElement element = arElements.get(i);
                if (element.name.equalsIgnoreCase(s)) {
                    element.attrib.loadFromXml(xmlChild);
                    isChange = true;
                }
            }
            xmlChild = xmlChild.getNext();
        }
    }

    /**
     * Reading the flag also clears it, so a second call returns false until a matching child is
     * loaded again.
     */
    public boolean isChange() {
        boolean isChange = this.isChange;
        this.isChange = false;
        return isChange;
    }

    public void add(Sync attrib, String name) {
        SyncBaseElement element = new SyncBaseElement();
        element.attrib = attrib;
        element.name = name;
        arElements.add(element);
    }

}
