/*
 * Holds one user_account row: its id, name and password hash. loadUser reads the row by id,
 * userExists checks whether a name is taken, and save writes the name back through RecordWriter.
 */
package app.modules;

import Control.Main;
import Control.database.QueryResult;
import Control.database.RecordWriter;

import java.util.Locale;

import system.tools.TDatabase;

public final class UserAccount
{
  /**
   * -1 marks an account that has not been loaded or saved.
   */
  public int userId = -1;
  private String appellation = new String();
  private int pwdHash = 0;
  
  public UserAccount()
  {
    Locale.getDefault().getLanguage();
  }
  
  public static boolean userExists(String appellation) {
    QueryResult query = Main.getCachedDatabase();
    query.runStatement("SELECT id FROM user_account WHERE appellation='" + TDatabase.escape(appellation) + "'");

    if (query.next2()) {
      return true;
    }
    return false;
  }
  
  /**
   * When no row has the id, the returned object still has userId -1 and an empty name rather than
   * being null.
   */
  public static UserAccount loadUser(int pId) {
    QueryResult query = Main.getCachedDatabase();
    query.setSql("SELECT * FROM user_account WHERE id=" + pId);
    query.executeSql();
    
    UserAccount user = new UserAccount();
    if (query.next2()) {
      user.setAppellation(query.getText("appellation"));
      user.pwdHash = query.getIntValue("pwdhash");
      user.userId = pId;
    }
    query.setSql("SELECT val FROM settings WHERE userId = " + pId + " AND name LIKE 'languageCode'");
    query.executeSql();
    if (query.next2()) {
      query.getText("val");
    }
    return user;
  }
  
  /**
   * An unsaved account whose name already exists returns 0 and writes nothing. Otherwise only the
   * name column is written, and the id returned by RecordWriter becomes userId.
   */
  public int save()
  {
    if (this.userId <= 0) {
      boolean userExists = userExists(this.appellation);
      if (userExists)
      {
        return 0;
      }
    }
    RecordWriter rW = new RecordWriter(this.userId, "user_account");
    rW.set("APPELLATION", this.appellation);
    this.userId = rW.save();
    return this.userId;
  }
  
  public String getAppellation() {
    return this.appellation;
  }
  
  public void setAppellation(String appellation) {
    this.appellation = appellation;
  }
  
  public int getPwdHash() {
    return this.pwdHash;
  }
  
  @Override
  public String toString() {
    return this.appellation;
  }
}
