package com.soltalio;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the last successful login (e-mail and password) so the player stays signed in. While a
 * login is stored, the "AuthToken" entry of the "MyPrefs" preferences holds its e-mail, which is
 * what FirstScreenActivity checks on start. Each call closes the database again.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Soltalio.db";
    public static final String LOGIN_TABLE_NAME = "login";
    public static final String LOGIN_COLUMN_EMAIL = "email";
    public static final String LOGIN_COLUMN_PASSWORD = "password";
    private static final String PREFERENCES = "MyPrefs";
    private static final String AUTH_TOKEN = "AuthToken";

    private Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + LOGIN_TABLE_NAME + " (" + LOGIN_COLUMN_EMAIL + " text, "
                + LOGIN_COLUMN_PASSWORD + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + LOGIN_TABLE_NAME);
        onCreate(db);
    }

    public boolean insertLogin(String email, String password) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LOGIN_COLUMN_EMAIL, email);
        contentValues.put(LOGIN_COLUMN_PASSWORD, password);
        boolean inserted = getWritableDatabase().insert(LOGIN_TABLE_NAME, null, contentValues) != -1;
        close();
        if (inserted) {
            preferences().edit().putString(AUTH_TOKEN, email).apply();
        }
        return inserted;
    }

    public void deleteLogin() {
        getWritableDatabase().delete(LOGIN_TABLE_NAME, null, null);
        close();
        preferences().edit().remove(AUTH_TOKEN).apply();
    }

    /**
     * The stored e-mail and password, or null when no login is stored.
     */
    public String[] getLogin() {
        Cursor cursor = getReadableDatabase().query(LOGIN_TABLE_NAME,
                new String[]{LOGIN_COLUMN_EMAIL, LOGIN_COLUMN_PASSWORD}, null, null, null, null, null);
        try {
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            cursor.close();
            close();
        }
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
