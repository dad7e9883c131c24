package com.quametix.persistence;

/**
 * One database server of a cluster, by the name its settings and alarms use.
 */
public class DBInstance {

    public final String name;

    public DBInstance(String name) {
        this.name = name;
    }
}
