/*
 * Supplies connection settings of the Firebird type through the DbConf base: host, a file path
 * used as database name, user, password and charset parameters come from AppConfig, and the port
 * is fixed at 3050.
 */
package i.firebird;

import Control.AppConfig;
import system.db.DbConf;

public class FirebirdDbConf extends DbConf {
    
    @Override
    protected String getHost() {
        return AppConfig.getDbHost();
    }
    
    @Override
    protected int getPort() {
        return 3050;
    }
    
    @Override
    protected String getDbName() {
        return AppConfig.getDbFilePath();
    }
    
    @Override
    protected String getUser() {
        return AppConfig.getDbUser();
    }
    
    @Override
    protected String getPassword() {
        return AppConfig.getDbPassword();
    }

    public DbConf.DbType getDBType() {
        return DbConf.DbType.Firebird;
    }
    
    @Override
    protected String getSuffix() {
        return AppConfig.getCharsetParams();
    }
}
