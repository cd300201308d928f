package i.firebird;

import Control.AppConfig;
import Control.database.DbType;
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

    public DbType getDBType() {
        return DbType.FIREBIRD;
    }
    
    @Override
    protected String getSuffix() {
        return AppConfig.getCharsetParams();
    }
}
