/*
 * Inserts one entity per write call: a statement is acquired, filled by the subclass's bind, run
 * as an insert and released even when binding or insert throws.
 */
package room.support;

import androidx.room.h_2;

import sqlite.SqlStatement;

public abstract class TransactionWriter<T> extends SharedStatement {

    public TransactionWriter(h_2 db) {
        super(db);
    }

    protected abstract void bind(SqlStatement statement, T entity);

    public final void write(T entity) {
        SqlStatement stmt = acquire();
        try {
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }
}
