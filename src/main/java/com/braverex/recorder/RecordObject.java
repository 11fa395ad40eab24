/*
 * Mutable holder for one record name, read and written through a plain getter and setter.
 */
package com.braverex.recorder;

public class RecordObject {
    private String recordName;

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }
}
