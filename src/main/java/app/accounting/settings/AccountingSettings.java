package app.accounting.settings;

import Control.database.Settings;
import Tools.files.NumberFormatter;
import app.accounting.model.Account;

/** Einstellungen der Buchhaltung: Konten, die beim automatischen Aufteilen von Buchungen verwendet werden. */
public final class AccountingSettings {
    /** Einstellung mit der Kontonummer des Gewinnkontos */
    public static final String PROFIT_ACCOUNT = "BH_Gewinnkonto";

    /** ID des Gewinnkontos zur eingestellten Kontonummer; -1, wenn keins eingestellt oder vorhanden ist */
    public static int getProfitAccountId() {
        return Account.findIdByNumber(NumberFormatter.toInt(Settings.getString(PROFIT_ACCOUNT)));
    }
}
