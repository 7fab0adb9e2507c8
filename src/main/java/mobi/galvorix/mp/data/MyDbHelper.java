package mobi.galvorix.mp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Simple game save database access helper class. Defines the basic CRUD
 * operations on the game_save table, each row holding a serialized save
 * blob keyed by its slot id.
 */
public class MyDbHelper {

	public static final String KEY_ROWID = "id";
	public static final String KEY_DATA = "data";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "game_save";
	private static final int DATABASE_VERSION = 2;

	private final Context mCtx;

	/**
	 * The id column holds the caller's save slot number as given. It is not generated, so the same
	 * slot always maps to the same row.
	 */
	private static final String DATABASE_CREATE = "create table game_save (id integer primary key, data blob not null);";

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public MyDbHelper(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the save database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public MyDbHelper open() throws SQLException {
		// Each open builds a new helper and database handle. Call close before the next open,
		// since close drops both references.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
		mDbHelper = null;
		mDb = null;
	}

	/**
	 * Create a new save row using the id and data provided.
	 * 
	 * @param id
	 *            the save slot id
	 * @param data
	 *            the serialized save data
	 * @return rowId or -1 if failed
	 */
	public long createSave(int id, byte[] data) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ROWID, id);
		initialValues.put(KEY_DATA, data);

		// Because id is the primary key, inserting an existing id fails and returns -1. DataSaver
		// checks with fetchSave first for this reason.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the save with the given id
	 * 
	 * @param rowId
	 *            id of save to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteSave(int rowId) {

		// Returns false when no row has that id.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all saves in the database
	 * 
	 * @return Cursor over all saves
	 */
	public Cursor fetchAllSaves() {

		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_DATA },
				null, null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the save that matches the given id
	 * 
	 * @param rowId
	 *            id of save to retrieve
	 * @return Cursor positioned to matching save, empty if not found
	 * @throws SQLException
	 *             if the query could not be executed
	 */
	public Cursor fetchSave(int rowId) throws SQLException {

		// At most one row can match, since id is unique.
		Cursor cursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_DATA },
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (cursor != null) {
			// Moving to the first row lets callers read columns at once. On an empty result the
			// cursor stays before the first row, so check getCount before reading.
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Update the save with the given id to hold the data passed in
	 * 
	 * @param rowId
	 *            id of save to update
	 * @param data
	 *            the serialized save data
	 * @return true if the save was successfully updated, false otherwise
	 */
	public boolean updateSave(int rowId, byte[] data) {
		ContentValues args = new ContentValues();
		args.put(KEY_ROWID, rowId);
		args.put(KEY_DATA, data);
		// Returns false when the slot has no row, because update never inserts.
		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Raising DATABASE_VERSION makes existing installs run onUpgrade on the next open.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}
}
