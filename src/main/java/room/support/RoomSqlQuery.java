/*
 * Holds a SQL string plus positional arguments recorded by the bind methods, and replays them onto
 * another SqlProgram in bindTo. Instances are pooled in QUERY_POOL by capacity: acquire reuses the
 * smallest pooled one that fits, and release returns it and trims the pool when it grows large.
 * Callers acquire, bind, pass the query on, then release.
 */
package room.support;

import sqlite.SqlProgram;
import sqlite.SqlQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RoomSqlQuery implements SqlQuery, SqlProgram {

    /**
     * Keyed by capacity, so releasing two queries of equal capacity keeps only the latter; all
     * access synchronizes on this map.
     */
    static final TreeMap<Integer, RoomSqlQuery> QUERY_POOL = new TreeMap<>();
    private volatile String query;
    int argCount;
    final int capacity;
    /**
     * Per index, 0 means unbound and 1 to 5 mean null, long, double, String and blob, choosing
     * which array bindTo reads.
     */
    private final int[] bindingTypes;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;

    private RoomSqlQuery(int capacity) {
        this.capacity = capacity;
        // Arrays get one extra slot because bind indices start at 1, as in SQLite, leaving index 0
        // unused.
        int n = capacity + 1;
        this.bindingTypes = new int[n];
        this.longArgs = new long[n];
        this.doubleArgs = new double[n];
        this.stringArgs = new String[n];
        this.blobArgs = new byte[n][];
    }

    public static RoomSqlQuery acquire(String query, int argCount) {
        synchronized (QUERY_POOL) {
            // ceilingEntry picks the smallest capacity of at least argCount, e.g. with pooled
            // capacities 3 and 8 and argCount 5 it returns the 8.
            Map.Entry<Integer, RoomSqlQuery> entry = QUERY_POOL.ceilingEntry(Integer.valueOf(argCount));
            if (entry != null) {
                QUERY_POOL.remove(entry.getKey());
                RoomSqlQuery cached = entry.getValue();
                cached.init(query, argCount);
                return cached;
            }
        }
        RoomSqlQuery fresh = new RoomSqlQuery(argCount);
        fresh.init(query, argCount);
        return fresh;
    }

    private static void trimPool() {
        // Once more than 15 entries are pooled, the largest capacities are dropped until 10
        // remain, e.g. 16 entries lose 6.
        if (QUERY_POOL.size() > 15) {
            int excess = QUERY_POOL.size() - 10;
            Iterator<Integer> it = QUERY_POOL.descendingKeySet().iterator();
            while (excess-- > 0) {
                it.next();
                it.remove();
            }
        }
    }

    @Override
    public void bindNull(int index) {
        this.bindingTypes[index] = 1;
    }

    @Override
    public String getSql() {
        return this.query;
    }

    @Override
    public void bindTo(SqlProgram statement) {
        for (int i = 1; i <= this.argCount; i++) {
            int bindingType = this.bindingTypes[i];
            if (bindingType == 1) {
                statement.bindNull(i);
            } else if (bindingType == 2) {
                statement.bindLong(i, this.longArgs[i]);
            } else if (bindingType == 3) {
                statement.bindDouble(i, this.doubleArgs[i]);
            } else if (bindingType == 4) {
                statement.bindString(i, this.stringArgs[i]);
            } else if (bindingType == 5) {
                statement.bindBlob(i, this.blobArgs[i]);
            }
        }
    }

    @Override
    public void close() {
    }

    void init(String query, int argCount) {
        this.query = query;
        this.argCount = argCount;
    }

    public void release() {
        synchronized (QUERY_POOL) {
            QUERY_POOL.put(this.capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindString(int index, String value) {
        this.bindingTypes[index] = 4;
        this.stringArgs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.bindingTypes[index] = 3;
        this.doubleArgs[index] = value;
    }

    @Override
    public void bindLong(int index, long value) {
        this.bindingTypes[index] = 2;
        this.longArgs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.bindingTypes[index] = 5;
        this.blobArgs[index] = value;
    }
}
