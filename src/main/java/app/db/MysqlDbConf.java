/*
 * Configures the admin database: host, user and password are read from ini values on each call,
 * while database name, type and URL suffix are fixed, and the parent builds the connection URL
 * from them.
 */
package app.db;

import Control.AppStartup;
import Control.database.DbType;

public class MysqlDbConf extends DbConnectionConf {

    /**
     * Kept public and without arguments because DbConnectionConf.getDbAccess creates instances
     * through Class.newInstance.
     */
    public MysqlDbConf() {
        super();
    }

    @Override
    public final String getHost() {
        return AppStartup.getIniValue("admindb_host");
    }

    @Override
    public final String getDatabaseName() {
        return "admindb";
    }

    @Override
    public final String getUser() {
        return AppStartup.getIniValue("admindb_user");
    }

    @Override
    public final String getPassword() {
        return AppStartup.getIniValue("admindb_pw");
    }

    @Override
    public final DbType getDbType() {
        return DbType.MYSQL;
    }

    @Override
    public final String getUrlSuffix() {
        return "?useUnicode=true&characterEncoding=utf-8";
    }

}
