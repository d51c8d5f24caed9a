/*
 * Creates the library's SQLite database at version 1, with the single payments table that
 * Payment.persist writes into; open() hands out a writable handle.
 */
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The library's database, which holds the payments table. */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "mp.db", null, 1);
	}

	public SQLiteDatabase open() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns are untyped, and their order must match the nine values Payment.persist
		// binds.
		db.execSQL("CREATE TABLE payments (id PRIMARY KEY, status, opt_in_status, start_time,"
				+ " payment_code, credits_multiplier, price_amount, price_currency, price_code)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
