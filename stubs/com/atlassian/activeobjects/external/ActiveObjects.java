// Stand-in for the host's Active Objects service: hands on to net.java.ao's EntityManager.
package com.atlassian.activeobjects.external;

import com.atlassian.sal.api.transaction.TransactionCallback;

import java.sql.SQLException;

import net.java.ao.Common;
import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.Transaction;
import net.java.ao.cache.RAMCache;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

/**
 * A class opened on a JDBC URI here, unlike Atlassian's ActiveObjects, which is an interface the
 * host injects.
 */
public class ActiveObjects {

    private final EntityManager em;

    /**
     * Opens the database at uri and makes or migrates the tables of the given entities.
     */
    @SafeVarargs
    public ActiveObjects(String uri, Class<? extends RawEntity<?>>... entities) {
        em = new EntityManager(uri, "sa", "");
        em.setTableNameConverter(new UnderscoreTableNameConverter(true));
        em.setFieldNameConverter(new UnderscoreFieldNameConverter(true));
        call(() -> { em.migrate(entities); return null; });
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return call(() -> em.find(type));
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters) {
        return call(() -> em.find(type, criteria, parameters));
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        return call(() -> em.find(type, query));
    }

    /**
     * Answers null when no row has the key.
     */
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        T[] found = find(type, Common.getPrimaryKeyField(type, em.getFieldNameConverter()) + " = ?", key);
        return found.length == 0 ? null : found[0];
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        return call(() -> em.create(type, params));
    }

    public void delete(RawEntity<?>... entities) {
        call(() -> { em.delete(entities); return null; });
    }

    /**
     * When the callback throws, the values it set on entities and never saved are dropped.
     */
    public <T> T executeInTransaction(TransactionCallback<T> callback) {
        try {
            return call(() -> new Transaction<T>(em) {
                @Override
                protected T run() {
                    return callback.doInTransaction();
                }
            }.execute());
        } catch (RuntimeException e) {
            em.setCache(new RAMCache());
            throw e;
        }
    }

    private interface Sql<T> {
        T run() throws SQLException;
    }

    private static <T> T call(Sql<T> sql) {
        try {
            return sql.run();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
