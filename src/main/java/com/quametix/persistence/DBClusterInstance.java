package com.quametix.persistence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A master database and the slaves that replicate it.
 */
public class DBClusterInstance {

    /**
     * Copy-on-write: readers iterate over a snapshot without a lock while slaves are added or
     * removed.
     */
    public final List<DBInstance> slaves = new CopyOnWriteArrayList<DBInstance>();
}
