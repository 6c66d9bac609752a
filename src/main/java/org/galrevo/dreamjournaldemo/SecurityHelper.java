/*
 * Opens the dreamjournal.db SQLite database at schema version 1 and manages a security table that
 * holds a password, a security question and its answer in each row. SQLiteOpenHelper runs onCreate
 * to build the table only when the database file is first created. Callers write rows with insert
 * and update, fetch every row with getAll, and read single columns from that Cursor through the
 * three getters.
 */
package org.galrevo.dreamjournaldemo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SecurityHelper extends SQLiteOpenHelper 
{
  private static final String DATABASE_NAME = "dreamjournal.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions the
   * next time the database is opened.
   */
  private static final int SCHEMA_VERSION = 1;
	
	
  public SecurityHelper(Context context) 
  {
    super(context, DATABASE_NAME, null, SCHEMA_VERSION);		  
  }
	
  @Override
  public void onCreate(SQLiteDatabase db) 
  {
    db.execSQL("CREATE TABLE security (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "password TEXT, "+
        "securityquestion TEXT, "+
        "securityanswer TEXT);");
  }
	
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
  {

  }
	
  public Cursor getAll(String orderBy)
  {
    // The columns come back in the order _id, password, securityquestion, securityanswer, and the
    // getters below read them by positions 1 to 3, so changing this list means changing them too.
    return(getReadableDatabase().rawQuery("SELECT _id, password, securityquestion, securityanswer FROM security", null));
  }

  public void insert(String password, String securityquestion, String securityanswer) 
  {
    ContentValues cv = new ContentValues();
    if(cv.getAsString("password") != "")
      {cv.put("password", password);}
      else
      {cv.put("password", "");}
    if(cv.getAsString("securityquestion") != "")
      {cv.put("securityquestion", securityquestion);}
      else
      {cv.put("securityquestion", "");}
    if(cv.getAsString("securityanswer") != "")
      {cv.put("securityanswer", securityanswer);}
      else
      {cv.put("securityanswer", "");}
      
    // The second argument is SQLite's null column hack: if cv were empty, the row would still be
    // inserted, with password set to NULL.
    getWritableDatabase().insert("security", "password", cv);  			
  }

  public void update(String id, String password, String securityquestion, String securityanswer)
  {
    ContentValues cv = new ContentValues();
    // The id is bound through the ? placeholder rather than pasted into the SQL; "_ID" matches the
    // _id column because SQLite column names ignore case.
    String[] args = {id};
    cv.put("password", password);
    cv.put("securityquestion", securityquestion);
    cv.put("securityanswer", securityanswer);
    getWritableDatabase().update("security", cv, "_ID=?", args);
  }
	
  public String getPassword(Cursor c)
  {
    // Reads from the Cursor's current row, so the caller must first move it onto a row, for
    // example with moveToFirst().
    return (c.getString(1));
  }
  
  public String getSecurityQuestion(Cursor c)
  {
    return (c.getString(2));
  }

  public String getSecurityAnswer(Cursor c)
  {
    return (c.getString(3));
  }

}
