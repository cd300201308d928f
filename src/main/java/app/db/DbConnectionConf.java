/*
 * Resolves a database access object for each configuration subclass. A subclass supplies host,
 * database name, credentials, type and URL suffix. The static getDbAccess creates that subclass
 * once, caches the instance by class and builds a QueryResult from its values. It keeps the
 * QueryResult on the instance only after a connection check succeeds, so later calls for the same
 * class reuse both the instance and any working access.
 */
package app.db;

import Control.database.DbType;
import Control.database.QueryResult;

import java.util.HashMap;

import system.status.Status;

public abstract class DbConnectionConf {

    private QueryResult dbAccess;
    /**
     * Keyed by the configuration Class, holding one instance per class that is created on first
     * request.
     */
    private static HashMap connectionCache; //connect for each class only once

    protected abstract String getHost();
    protected abstract String getDatabaseName();
    protected abstract String getUser();
    protected abstract String getPassword();
    protected abstract DbType getDbType();
    /**
     * e.g. "?useUnicode=true&characterEncoding=utf-8" for MySql
     */
    protected abstract String getUrlSuffix();

    public static QueryResult getDbAccess(Class dbConfClass) {
        DbConnectionConf dbConf = null;
        if (connectionCache == null) {
            connectionCache = new HashMap();
        } else {
            dbConf = (DbConnectionConf) connectionCache.get(dbConfClass);
        }

        try {
            if (dbConf == null) {
                // newInstance needs an accessible no-argument constructor. A class that is not a
                // DbConnectionConf subclass is neither cast nor cached, so the method then returns
                // null.
                Object instance = dbConfClass.newInstance();
                if (instance instanceof DbConnectionConf) {
                    dbConf = (DbConnectionConf) instance;
                    connectionCache.put(dbConfClass, dbConf);
                }
            }
        } catch (InstantiationException | IllegalAccessException ex) {
            System.err.println(ex);
        }

        if (dbConf == null) {
            System.err.println("DB-Connection-data is null");
            return null;
        }

        final DbConnectionConf dbConf2 = dbConf;
        // Built only while no working access is stored. A failed check leaves dbAccess null, so
        // the next call for this class builds and tests a new one.
        if (dbConf2.dbAccess == null) {
            QueryResult dbAcc = new QueryResult(dbConf2.getDbType());
            String driverClassName = null;
            String url = null;
            if (dbConf2.getDbType() == DbType.MYSQL) {
                driverClassName = "com.mysql.jdbc.Driver";
                final StringBuilder sb = new StringBuilder("jdbc:mysql://");
                sb.append(dbConf2.getHost());
                sb.append(":");
                sb.append(3306);
                sb.append("/");
                sb.append(dbConf2.getDatabaseName());
                sb.append(dbConf2.getUrlSuffix());
                url = sb.toString();
            }

            dbAcc.setDriverClass(driverClassName);
            dbAcc.setUrl(url);
            dbAcc.setUser(dbConf2.getUser());
            dbAcc.skipCheck = false;
            dbAcc.setPassword(dbConf2.getPassword());
            final boolean connectionValid;
            if (dbConf2.getDbType().equals(DbType.MYSQL)) {
                connectionValid = dbAcc.testConnection();
            } else {
                // The Status filled by connect is not read afterwards; only the boolean result
                // decides whether the access is kept.
                final Status status = new Status();
                connectionValid = dbAcc.connect(status);
            }
            if (connectionValid) {
                dbConf2.dbAccess = dbAcc;
            }
        }

        if (dbConf2.dbAccess == null) {
            System.err.println("DB-Connection error: DBAccess is null");
        }
        return dbConf2.dbAccess;
    }
}
