package com.braverex.sync;

import com.braverex.util.Xml;

/**
 * Base of every value in the sync tree (SyncBase, SyncArray, SyncMap, SyncString, SyncInteger).
 */
public abstract class Sync {

    /**
     * Load this value from its element. The base class has nothing of its own to load; subclasses
     * call it first and then read their part.
     */
    public void loadFromXml(Xml xml) {
    }
}
