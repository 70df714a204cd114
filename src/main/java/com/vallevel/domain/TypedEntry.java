/*
 * Pairs a name with a Class; the constructor leaves the index unset, so it stays 0 until setIndex
 * is called, and it is the only mutable part.
 */
package com.vallevel.domain;

public class TypedEntry {
    private String name;
    private int index;
    private Class type;
    public TypedEntry(String name, Class type) {
        this.name = name;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Class getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
