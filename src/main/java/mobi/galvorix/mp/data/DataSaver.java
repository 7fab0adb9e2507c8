/*
 * Stores Params save states as serialized blobs in SQLite slots keyed by an integer index, through
 * one shared MyDbHelper. initDataSaver must run before save or load. Each call opens the database,
 * queries the slot, and closes both cursor and database in finally. save inserts a new row when
 * the slot is empty and updates the existing row otherwise.
 */
package mobi.galvorix.mp.data;

import android.app.Activity;
import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import mobi.galvorix.scripting.Params;

/**
 * Save/re-load the data to/from SQLite Database
 */
public class DataSaver {
	private static MyDbHelper dbHelper;

	public static final String DEFAULT_DATA_FILE_NAME = "save.dat";

	public static void initDataSaver(Activity mainGame) {
		dbHelper = new MyDbHelper(mainGame);

	}

	public static void save(int index, Params saveData) throws Exception {
		dbHelper.open();
		Cursor cursor = null;
		try {
			// The time is stamped before serializing, so the stored blob carries the moment of
			// this save.
			saveData.setSaveTime(System.currentTimeMillis());
			cursor = dbHelper.fetchSave(index);
			// fetchSave returns an empty cursor for an unused slot, so a count of 0 selects
			// insert; inserting over an existing primary key would fail.
			if (cursor.getCount() <= 0)
				dbHelper.createSave(index, getBytesFromObject(saveData));
			else
				dbHelper.updateSave(index, getBytesFromObject(saveData));
		} finally {
			cursor.close();
			dbHelper.close();
		}
	}

	public static Params load(int index) throws Exception {
		dbHelper.open();
		Cursor cursor = null;
		try {
			cursor = dbHelper.fetchSave(index);
			if (cursor.getCount() <= 0)
				return null;

			// Column 1 is the blob, following the id, data column order that fetchSave requests.
			byte[] data = cursor.getBlob(1);

			return (Params) getObjectFromBytes(data);
		} finally {
			cursor.close();
			dbHelper.close();
		}
	}

	private static Object getObjectFromBytes(byte[] objBytes) throws Exception {
		// A null or empty blob gives null, which load returns just as it does for an empty slot.
		if (objBytes == null || objBytes.length == 0) {
			return null;
		}
		ByteArrayInputStream bi = null;
		ObjectInputStream oi = null;
		try {
			bi = new ByteArrayInputStream(objBytes);
			oi = new ObjectInputStream(bi);
			return oi.readObject();
		} finally {
			if (oi != null)
				oi.close();
			bi.close();
		}
	}

	private static byte[] getBytesFromObject(Serializable obj) throws Exception {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bo = null;
		ObjectOutputStream oo = null;
		try {
			bo = new ByteArrayOutputStream();
			oo = new ObjectOutputStream(bo);
			oo.writeObject(obj);
			return bo.toByteArray();
		} finally {
			oo.close();
			bo.close();
		}
	}
}
