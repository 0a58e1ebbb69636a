package com.yellow.security.data.model;

/** Stand-in for the security-scan SDK's result card: a type name and its data. */
public class ScanItem {

    private String type;
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
