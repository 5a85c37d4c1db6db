/*
 * Opens the app's SQLite database through SQLiteOpenHelper. When the file is first created, it
 * builds the five tables and fills the dictionary and region tables from the bundled JSON
 * resource. Instance() hands out one helper per application context. findDataById looks up a
 * dictionary row on the helper's own readable connection, while getSQLiteDatabase opens a second
 * read-write connection on the same file for callers that close it themselves.
 */
package com.s.video.library.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.s.video.library.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.KeyValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's SQLite database. Its tables: the region lists read by LocationHelper (country, state
 * and city, each row an id and a name, states and cities under a parent id), the e-mail queue of
 * EmailHelper (EmailCache), and the data dictionary (dictionary: one JSON list of entries per data
 * id and type, read by findDataById). The dictionary and the region lists are filled from
 * res/raw/app_data.json when the database is made.
 */
public class AppDataManager extends SQLiteOpenHelper {

    /**
     * The file name under the app's database directory; a different name means a new, empty file,
     * which onCreate fills again.
     */
    private static final String DATABASE_NAME = "bloomer.db";
    /**
     * When this number is raised, SQLiteOpenHelper calls onUpgrade for an existing file instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    private static AppDataManager instance;

    private final Context context;

    /**
     * One per application: a new application object (each Robolectric test makes one) gets its
     * own, on its own files.
     */
    public static synchronized AppDataManager Instance() {
        // The contexts are compared by identity: once App.mContext is replaced, the helper bound
        // to the old context is dropped and a new one is made.
        if (instance == null || instance.context != App.mContext) {
            instance = new AppDataManager(App.mContext);
        }
        return instance;
    }

    private AppDataManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any step below throws, the
        // tables and rows are rolled back and creation is tried again on the next open.
        db.execSQL("CREATE TABLE country (id TEXT PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE state (id TEXT PRIMARY KEY, name TEXT NOT NULL, parent TEXT NOT NULL)");
        db.execSQL("CREATE TABLE city (id TEXT PRIMARY KEY, name TEXT NOT NULL, parent TEXT NOT NULL)");
        db.execSQL("CREATE TABLE EmailCache (id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, content TEXT)");
        db.execSQL("CREATE TABLE dictionary (id INTEGER NOT NULL, type INTEGER NOT NULL, value TEXT NOT NULL, PRIMARY KEY (id, type))");
        // The dictionary ("id/type" to its entry list) and the region lists ship with the app
        // (res/raw/app_data.json).
        try (InputStream in = context.getResources().openRawResource(R.raw.app_data)) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("dictionary").entrySet()) {
                // Keys have the form "id/type", so "12/3" gives id 12 and type 3. A key without a
                // slash, or with a part that is not a number, throws and aborts creation.
                String[] key = entry.getKey().split("/");
                // The entry's JSON is stored as text exactly as written, so findDataById returns
                // it unparsed.
                db.execSQL("INSERT INTO dictionary (id, type, value) VALUES (?, ?, ?)",
                        new Object[] {Integer.valueOf(key[0]), Integer.valueOf(key[1]), entry.getValue().toString()});
            }
            for (JsonElement row : data.getAsJsonArray("country")) {
                // Each row is a JSON array whose items bind in column order: id and name here, and
                // id, name and parent for state and city below.
                db.execSQL("INSERT INTO country (id, name) VALUES (?, ?)", new Gson().fromJson(row, String[].class));
            }
            for (JsonElement row : data.getAsJsonArray("state")) {
                db.execSQL("INSERT INTO state (id, name, parent) VALUES (?, ?, ?)", new Gson().fromJson(row, String[].class));
            }
            for (JsonElement row : data.getAsJsonArray("city")) {
                db.execSQL("INSERT INTO city (id, name, parent) VALUES (?, ?, ?)", new Gson().fromJson(row, String[].class));
            }
        } catch (IOException e) {
            // An unreadable resource makes creation fail rather than leave the lists empty.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A connection of its own for the data helpers, which close it when done. The database is
     * created first if it does not exist yet.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        // getWritableDatabase is called here only for its path; the connection it returns stays
        // with the helper, and the one returned below is separate.
        String path = getWritableDatabase().getPath();
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * ids holds the data id and then the type.
     */
    public KeyValue findDataById(int[] ids) {
        // ids must hold at least two values; any beyond the second are ignored.
        return findDataById(ids[0], ids[1]);
    }

    /**
     * The dictionary entry of a data id and type: key is the data id, value the JSON list of
     * entries. Null when the dictionary has no such entry.
     */
    public KeyValue findDataById(int id, int type) {
        SQLiteDatabase db = getReadableDatabase();
        // Both numbers are bound as text, and the INTEGER affinity of the columns converts them
        // back to numbers for the comparison.
        Cursor cursor = db.rawQuery("select value from dictionary where id = ? and type = ?",
                new String[] {String.valueOf(id), String.valueOf(type)});
        try {
            // (id, type) is the primary key, so there is at most one row and only the first is
            // read.
            if (cursor.moveToFirst()) {
                return new KeyValue(String.valueOf(id), cursor.getString(0));
            }
            return null;
        } finally {
            // The cursor is closed in every case, but the readable database stays open for the
            // helper to reuse.
            cursor.close();
        }
    }
}
