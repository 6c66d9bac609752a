/*
 * Owns the SQLite file that holds dream entries in a single dreams table and gives callers query,
 * insert, update, delete and keyword-search methods over it. Queries return open cursors, and the
 * getX accessors then read one column of the cursor's current row by a fixed index. Those indexes
 * line up only because getAll and getById select columns in the same order the table is created
 * with, and getSearch's SELECT * follows that table order too. getCount and getTheCount work as a
 * pair: the first runs the COUNT query, the second reads the number out of the cursor it returns.
 */
package org.galrevo.dreamjournaldemo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DreamHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME="dreamjournal.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it triggers
	 * onUpgrade on the next open.
	 */
	private static final int SCHEMA_VERSION=1;
	
	public DreamHelper(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here sets the order SELECT * returns, which getSearch callers rely on when
		// reading its rows with the index-based accessors below.
		db.execSQL("CREATE TABLE dreams (_id INTEGER PRIMARY KEY AUTOINCREMENT, dreamdate Long, dreamtitle TEXT, dreamtype TEXT, dreambody TEXT, dreamnotes TEXT, objectivecontext TEXT, ageofdreamego TEXT, ageassociatedwithdreamsetting TEXT, settingassociations TEXT, feelings TEXT, whatcompensated TEXT, associationstofigures TEXT, interpretation TEXT);");
	}
	
	/**
	 * The body is empty, so raising SCHEMA_VERSION would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * The returned cursor has one row whose column 0 is the number of dreams; pass it to
	 * getTheCount or getTest to read that number.
	 */
	public Cursor getCount() {
		Cursor cgetCount = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM dreams",null);
		return(cgetCount);
	}
	
	public int getTheCount(Cursor cGetCount) {
		// The count is the COUNT(*) value in the cursor's one row, not its number of rows.
		cGetCount.moveToFirst();
		int theCount = cGetCount.getInt(0); 
		return(theCount);
	}
	
	public Cursor getAll(String orderBy) {
		// orderBy goes straight after ORDER BY, so callers pass a column and optional direction
		// such as "dreamdate DESC".
		return(getReadableDatabase().rawQuery("SELECT _id, dreamdate, dreamtitle, dreamtype, dreambody, dreamnotes, objectivecontext, ageofdreamego, ageassociatedwithdreamsetting, settingassociations, feelings, whatcompensated, associationstofigures, interpretation FROM dreams ORDER BY "+orderBy,null));
	}

	// get the dream by id
	public Cursor getById(String id) {
		String[] args={id};
		// The id is bound as a parameter; an id with no matching row gives an empty cursor.
		return(getReadableDatabase().rawQuery("SELECT _id, dreamdate, dreamtitle, dreamtype, dreambody, dreamnotes, objectivecontext, ageofdreamego, ageassociatedwithdreamsetting, settingassociations, feelings, whatcompensated, associationstofigures, interpretation FROM dreams WHERE _ID=?", args));
	}

	//delete the dream by id
	public void delete(String string) {
		String[] args={string};
		// An id that matches no row deletes nothing and raises no error.
		getWritableDatabase().delete("dreams", "_ID=?", args);
	}
	
	//search for the keyword
	public Cursor getSearch(String searchtext) {
		// single quotes are stripped so the text cannot break out of the LIKE literals
		String cleanSearchText = searchtext.toString().replace("'","");   	      		
        // Nine text columns are searched with %text% patterns, so "rain" also matches "brain";
        // dreamtype and both age columns are not searched. An empty search text turns every
        // pattern into %%, which matches every row whose searched columns are not all null.
        return(getReadableDatabase().rawQuery(("SELECT * FROM dreams"+" WHERE dreamtitle LIKE "+"\'%"+cleanSearchText+"%\'  OR dreambody LIKE "+"\'%"+cleanSearchText+"%\'  OR dreamnotes LIKE "+"\'%"+cleanSearchText+"%\'  OR objectivecontext LIKE "+"\'%"+cleanSearchText+"%\'  OR settingassociations LIKE "+"\'%"+cleanSearchText+"%\'  OR feelings LIKE "+"\'%"+cleanSearchText+"%\'  OR whatcompensated LIKE "+"\'%"+cleanSearchText+"%\'  OR associationstofigures LIKE "+"\'%"+cleanSearchText+"%\'  OR interpretation LIKE "+"\'%"+cleanSearchText+"%\'  COLLATE NOCASE "), null));

	}
	
	public void insert(Long dreamdate, String dreamtitle, String dreamtype, String dreambody, String dreamnotes, String objectivecontext, String ageofdreamego, String ageassociatedwithdreamsetting, String settingassociations, String feelings, String whatcompensated, String associationstofigures, String interpretation) {
		ContentValues cv=new ContentValues();
		// A null date is stored as SQL NULL.
		cv.put("dreamdate", dreamdate);
		
		if(cv.getAsString("dreamtitle")!="")
		{ 
			cv.put("dreamtitle",dreamtitle);
		}else
		{
			cv.put("dreamtitle","");
		}
		
		cv.put("dreamtype", dreamtype);

		if(cv.getAsString("dreambody")!="")
		{ 
			cv.put("dreambody",dreambody);
		}else
		{
			cv.put("dreambody","");
		}

		if(cv.getAsString("dreamnotes")!="")
		{ 
			cv.put("dreamnotes",dreamnotes);
		}else
		{
			cv.put("dreamnotes","");
		}
		
		if(cv.getAsString("objectivecontext")!="")
		{ 
			cv.put("objectivecontext",objectivecontext);
		}else
		{
			cv.put("objectivecontext","");
		}

		if(cv.getAsString("ageofdreamego")!="")
		{ 
			cv.put("ageofdreamego",ageofdreamego);
		}else
		{
			cv.put("ageofdreamego","");
		}
		
		if(cv.getAsString("ageassociatedwithdreamsetting")!="")
		{ 
			cv.put("ageassociatedwithdreamsetting",ageassociatedwithdreamsetting);
		}else
		{
			cv.put("ageassociatedwithdreamsetting","");
		}
		
		if(cv.getAsString("settingassociations")!="")
		{ 
			cv.put("settingassociations",settingassociations);
		}else
		{
			cv.put("settingassociations","");
		}		
		
		if(cv.getAsString("feelings")!="")
		{ 
			cv.put("feelings",feelings);
		}else
		{
			cv.put("feelings","");
		}
		
		if(cv.getAsString("whatcompensated")!="")
		{ 
			cv.put("whatcompensated",whatcompensated);
		}else
		{
			cv.put("whatcompensated","");
		}
		
		if(cv.getAsString("associationstofigures")!="")
		{ 
			cv.put("associationstofigures",associationstofigures);
		}else
		{
			cv.put("associationstofigures","");
		}

		if(cv.getAsString("interpretation")!="")
		{ 
			cv.put("interpretation",interpretation);
		}else
		{
			cv.put("interpretation","");
		}
		
		// Naming dreamdate as the null-column hack lets an insert with empty values still write a
		// row, with dreamdate set to NULL.
		getWritableDatabase().insert("dreams", "dreamdate", cv);
	}

	public void update(String id, Long dreamdate, String dreamtitle, String dreamtype, String dreambody, String dreamnotes, String objectivecontext, String ageofdreamego, String ageassociatedwithdreamsetting, String settingassociations, String feelings, String whatcompensated, String associationstofigures, String interpretation) {
		ContentValues cv=new ContentValues();
		String[] args={id};		
		// Every column is rewritten from the arguments, so a caller changing one field must pass
		// the current values of all the others.
		cv.put("dreamdate", dreamdate);
		cv.put("dreamtitle",dreamtitle);
		cv.put("dreamtype", dreamtype);
		cv.put("dreambody",dreambody);
		cv.put("dreamnotes",dreamnotes);
		cv.put("objectivecontext",objectivecontext);
		cv.put("ageofdreamego",ageofdreamego);
		cv.put("ageassociatedwithdreamsetting",ageassociatedwithdreamsetting);
		cv.put("settingassociations",settingassociations);
		cv.put("feelings",feelings);
		cv.put("whatcompensated",whatcompensated);
		cv.put("associationstofigures",associationstofigures);
		cv.put("interpretation",interpretation);
		
		// Rows are matched on _ID, so an unknown id updates nothing.
		getWritableDatabase().update("dreams", cv, "_ID=?", args);
	}

	public Long getDreamDate(Cursor c) {
		// Index 1 is dreamdate in the getAll and getById column order; the cursor must already be
		// on a row.
		return(c.getLong(1));
	}
	
	public String getDreamTitle(Cursor c) {
		return(c.getString(2));
	}

	public String getDreamType(Cursor c) {
		return(c.getString(3));
	}

	public String getDreamBody(Cursor c) {
		return(c.getString(4));
	}

	public String getDreamNotes(Cursor c) {
		return(c.getString(5));
	}

	public String getObjectiveContext(Cursor c) {
		return(c.getString(6));
	}

	public String getAgeOfDreamEgo(Cursor c) {
		return(c.getString(7));
	}

	public String getAgeAssociatedWithDreamSetting(Cursor c) {
		return(c.getString(8));
	}

	public String getSettingAssociations(Cursor c) {
		return(c.getString(9));
	}

	public String getFeelings(Cursor c) {
		return(c.getString(10));
	}

	public String getWhatCompensated(Cursor c) {
		return(c.getString(11));
	}

	public String getAssociationsToFigures(Cursor c) {
		return(c.getString(12));
	}

	public String getInterpretation(Cursor c) {
		return(c.getString(13));
	}

	public Integer getTest(Cursor t) {
		// Column 0 is the COUNT value on a getCount cursor and _id on the other query cursors, so
		// the meaning depends on which query produced t.
		return (t.getInt(0));
	}
	
}
