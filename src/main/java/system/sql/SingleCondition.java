package system.sql;

import system.db.DbConf.DbType;

/** Fertig formulierte Bedingung, z.B. eine Verknüpfung "ka.uuid = vo.uuid_kasse". */
public final class SingleCondition extends Condition {

    private final String sql;

    public SingleCondition(String sql) {
        this.sql = sql;
    }

    @Override
    public String getSql(DbType dbType) {
        return sql == null ? "" : sql;
    }
}
