package com.lansano.android.globeussdtdtigocash;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lansano.android.globeussdtdtigocash.entities.UssdCode;
import com.lansano.android.globeussdtdtigocash.entities.UssdType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves a prebuilt SQLite file shipped in assets; schema creation and upgrades are empty, so
 * every table must already exist in that file.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	// The folder that the helper itself opens the database in; the constructor sets it from the
	// context.
	private static String DB_PATH = "/data/data/"
			+ "com.lansano.android.globeussdtdtigocash" + "/databases/";

	private static String DB_NAME = "USSD.sqlite";

	private SQLiteDatabase myDataBase;

	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DataBaseHelper(Context context) {

		// Version 1 with an empty onUpgrade means any schema change requires replacing the file
		// copied from assets.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method an empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {

				// The IOException is rethrown as an Error, so callers that catch only IOException
				// will not handle a failed copy.
				throw new Error("Error copying database");

			}
		}



	}
	/**
	 * Overwrites the database on the system with the one from the assets.
	 * */
	public void ResetDataBase() throws IOException {

			this.getReadableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {
				throw new Error("Error copying database");
			}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		// The file counts as present if it can be opened read-write; its tables are not checked,
		// so an empty file left by an interrupted copy is never copied again.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	public void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read() returns -1 at end of stream; the loop also ends on a read of 0, which a blocking
		// stream does not return for a non-empty buffer.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		// myDataBase is set only by openDataBase; the databases returned by the
		// getReadable/getWritable calls are closed by super.close().
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public List<UssdCode> getAllUssd() {
		List<UssdCode> codes = new ArrayList<UssdCode>();
		String selectQuery = "SELECT  * FROM Ussdcode";
		Log.i("test", selectQuery);
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				UssdCode uc = new UssdCode();
				uc.set_id(Integer.parseInt(c.getString(c.getColumnIndex("_id"))));
				uc.setName(c.getString(c.getColumnIndex("Name")));
				uc.setCode(c.getString(c.getColumnIndex("Code")));

				uc.setCustom(Integer.parseInt(c.getString(c
						.getColumnIndex("Custom"))));
				uc.setOperatorId(Integer.parseInt(c.getString(c
						.getColumnIndex("Operator"))));
				uc.setUssdTypeId(Integer.parseInt(c.getString(c
						.getColumnIndex("UsdType"))));

				uc.setMessages(c.getString(c.getColumnIndex("Messages")));
				codes.add(uc);
			} while (c.moveToNext());
		}
		c.close();

		return codes;
	}
	
	public List<UssdCode> getAllUssdByOperatorCode(int code) {
		List<UssdCode> codes = new ArrayList<UssdCode>();
		// The operator id is concatenated as an int, so no quoting is needed; the join drops any
		// code whose UsdType has no matching t_id row.
		String selectQuery = "SELECT UssdCode.*,ussdType.* FROM UssdCode inner join UssdType on UssdCode.UsdType = UssdType.t_id where operator = "+code;
		Log.i("test", selectQuery);
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				UssdCode uc = new UssdCode();
				uc.set_id(Integer.parseInt(c.getString(c.getColumnIndex("_id"))));
				uc.setName(c.getString(c.getColumnIndex("Name")));
				uc.setCode(c.getString(c.getColumnIndex("Code")));

				uc.setCustom(Integer.parseInt(c.getString(c
						.getColumnIndex("Custom"))));
				uc.setOperatorId(Integer.parseInt(c.getString(c
						.getColumnIndex("Operator"))));
				uc.setUssdTypeId(Integer.parseInt(c.getString(c
						.getColumnIndex("UsdType"))));
				uc.setTypeName(c.getString(c.getColumnIndex("TypeName")));
				uc.setIconPath(Integer.parseInt(c.getString(c
						.getColumnIndex("IconPath"))));

				uc.setMessages(c.getString(c.getColumnIndex("Messages")));
				uc.setExample(c.getString(c.getColumnIndex("Example")));
				codes.add(uc);
			} while (c.moveToNext());
		}
		c.close();

		return codes;
	}

	public List<UssdCode> getCustomUssd() {
		List<UssdCode> codes = new ArrayList<UssdCode>();
		// Same join as above, restricted to user-added rows (Custom = 1 is the value insertUssd
		// always writes).
		String selectQuery = "SELECT UssdCode.*,ussdType.* FROM UssdCode inner join UssdType on UssdCode.UsdType = UssdType.t_id where custom = 1";
		Log.i("test", selectQuery);
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				UssdCode uc = new UssdCode();
				uc.set_id(Integer.parseInt(c.getString(c.getColumnIndex("_id"))));
				uc.setName(c.getString(c.getColumnIndex("Name")));
				uc.setCode(c.getString(c.getColumnIndex("Code")));

				uc.setCustom(Integer.parseInt(c.getString(c
						.getColumnIndex("Custom"))));
				uc.setOperatorId(Integer.parseInt(c.getString(c
						.getColumnIndex("Operator"))));
				uc.setUssdTypeId(Integer.parseInt(c.getString(c
						.getColumnIndex("UsdType"))));
				uc.setTypeName(c.getString(c.getColumnIndex("TypeName")));
				uc.setIconPath(Integer.parseInt(c.getString(c
						.getColumnIndex("IconPath"))));
				uc.setExample(c.getString(c.getColumnIndex("Example")));
				uc.setMessages(c.getString(c.getColumnIndex("Messages")));
				codes.add(uc);
			} while (c.moveToNext());
		}
		c.close();

		return codes;
	}

	public List<UssdType> getAllUssdTypes() {
		List<UssdType> types = new ArrayList<UssdType>();
		String selectQuery = "SELECT  * FROM UssdType";
		Log.i("test", selectQuery);
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				UssdType ut = new UssdType();
				ut.set_id(Integer.parseInt(c
						.getString(c.getColumnIndex("t_id"))));
				ut.setTypeName(c.getString(c.getColumnIndex("TypeName")));
				ut.setIconPath(Integer.parseInt(c.getString(c
						.getColumnIndex("IconPath"))));
				types.add(ut);
			} while (c.moveToNext());
		}
		c.close();
		return types;
	}

	public void insertUssd(String name, String code, int ussdTypeId,
			int operatorCode, String Example, String Messages) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The two ints are concatenated into the SQL, while the user-entered text goes through ?
		// bindings; Custom is always 1 for rows added here.
		db.execSQL("insert into UssdCode('Name','Code','UsdType','Operator','Custom','Example','Messages') values(?,?,"
				+ ussdTypeId
				+ ","
				+ operatorCode
				+ ",1,?,?);",
				new Object[] { name, code, Example, Messages });

		// This query only builds a list of names for the log; it does not affect the insert.
		List<String> names = new ArrayList<String>();
		String selectQuery = "SELECT  * FROM UssdCode";
		Log.i("test", selectQuery);
		SQLiteDatabase db2 = this.getReadableDatabase();

		Cursor c = db2.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				names.add(c.getString(c.getColumnIndex("Name")));
			} while (c.moveToNext());
		}
		c.close();
		Log.i("test", names.toString());
		// This closes the database instance shared by the helper; the next
		// getReadable/getWritableDatabase call opens a new one.
		db.close();
	}

	public boolean ussdNameExist(String name, int operatorId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from UssdCode where Name = ?"
				+ " and Operator =" + operatorId,
				new String[] { String.valueOf(name) });

		Log.i("test", "name count = " + c.getCount());
		int count = c.getCount();
		c.close();
		if (count > 0)
			return true;
		else
			return false;
	}

	public boolean ussdCodeExist(String code, int operatorId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from UssdCode where Code = ?"
				+ " and Operator =" + operatorId,
				new String[] { String.valueOf(code) });
		Log.i("test", "code count = " + c.getCount());
		int count = c.getCount();
		c.close();
		if (count > 0)
			return true;
		else
			return false;

	}

	/**
	 * Rows are matched by code and operator; the id is not used, so every row with that code for
	 * the operator is deleted.
	 */
	public void deleteUssd(int id, String code, int operatorId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from UssdCode where Code = ?"
				+ " and Operator =" + operatorId, new Object[] { code });
		Log.i("test", "code = " + code + " opid = " + operatorId);
	}

	public void modifyUssd(int id, String name, String code, int type,
			int operator, String example, String messages) {
		SQLiteDatabase db = this.getWritableDatabase();
		Log.i("test", "get_id=" + id + " type_id=" + type);
		Log.i("test", "update ussdCode set Name='" + name + "',Code='" + code
				+ "', Example='" + example + "',Operator=" + operator
				+ ",Usdtype=" + type + ", Messages='" + messages
				+ "', Custom = 1  where _id=" + id + ";");
		// The text values are bound, while the operator, type and id are ints concatenated into
		// the SQL.
		db.execSQL("update ussdCode set Name=?,Code=?"
				+ ", Example=?,Operator=" + operator
				+ ",Usdtype=" + type + ", Messages=?"
				+ ", Custom = 1  where _id=" + id + ";",
				new Object[] { name, code, example, messages });
	}

	/**
	 * Excluding the row's own _id lets a record being edited keep its current name.
	 */
	public boolean ussdNameExistModify(String name, int id, int operatorId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from UssdCode where Name = ?"
				+ " and _id <>" + id + " and Operator =" + operatorId,
				new String[] { String.valueOf(name) });

		Log.i("test", "name count = " + c.getCount());
		if (c.moveToFirst()) {
			Log.i("test",
					"name id = " + c.getString(c.getColumnIndex("_id"))
							+ " param id = " + id);
			Log.i("test", "names = ");
		}
		int count = c.getCount();
		c.close();
		if (count > 0)
			return true;
		else
			return false;
	}

	public boolean ussdCodeExistModify(String code, int id, int operatorId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from UssdCode where Code = ?"
				+ " and _id <>" + id + " and Operator =" + operatorId,
				new String[] { String.valueOf(code) });
		Log.i("test", "code count = " + c.getCount());
		Log.i("test", "code id = " + id);
		int count = c.getCount();
		c.close();
		if (count > 0)
			return true;
		else
			return false;

	}

	public String getBalanceCodeByOperator(int operatorId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select Code from UssdCode where Operator="
				+ operatorId + " and UsdType=1", null);
		// Returns the first balance row if more than one exists.
		if (c.moveToFirst()) {
			String code = c.getString(c.getColumnIndex("Code"));
			c.close();
			return code;
		} else {
			Log.i("test", "code count = " + c.getCount());
			c.close();
			return "";
		}
	}

	/**
	 * checkInfo relies on this returning 0 before it allows a second balance code for the
	 * operator.
	 */
	public int getBalanceCountByOperator(int operatorId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select Code from UssdCode where Operator="
				+ operatorId + " and UsdType=1", null);
		Log.i("test", "code count = " + c.getCount());
		int count = c.getCount();
		c.close();
		return count;

	}

}
