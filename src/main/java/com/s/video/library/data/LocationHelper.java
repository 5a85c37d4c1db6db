/*
 * Loads a country, state and city hierarchy from the shared SQLite database as lists of KeyValue
 * pairs, built from each row's id and name. States are found through their parent column equal to
 * a country id, and cities through their parent column equal to a state id. So the key of a
 * country item is what queryStatesByCountryID takes, and a state's key is what queryCitesByStateID
 * takes. Every method gets the handle from AppDataManager, closes the cursor and then the handle,
 * and returns an empty list when no handle is available.
 */
package com.s.video.library.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.s.video.library.entity.KeyValue;
import com.s.video.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

    /**
     * Countries come back in the query's default order, while states and cities are sorted by
     * name. The id column is read as a string so it can serve as the KeyValue key.
     */
    public List<KeyValue> queryAllCountry() {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> resultList = new ArrayList<>();
        if (db != null) {
            Cursor cursor = db.rawQuery("select id,name from country", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String code = cursor.getString(0);
                    String name = cursor.getString(1);
                    KeyValue item = new KeyValue(code, name);
                    resultList.add(item);
                }
                cursor.close();
            }
            db.close();
        }
        return resultList;
    }

    /**
     * countryID is bound as a ? argument rather than spliced into the SQL text. An id with no
     * matching parent rows yields an empty list.
     */
    public List<KeyValue> queryStatesByCountryID(String countryID) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> resultList = new ArrayList<>();
        if (db != null) {
            Cursor cursor = db.rawQuery("select id,name from state where parent= ? order by name",
                    new String[] {countryID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String code = cursor.getString(0);
                    String name = cursor.getString(1);
                    KeyValue item = new KeyValue(code, name);
                    resultList.add(item);
                }
                cursor.close();
            }
            db.close();
        }
        return resultList;
    }

    /**
     * Works like the state lookup one level down: rows of city whose parent equals stateID, sorted
     * by name.
     */
    public List<KeyValue> queryCitesByStateID(String stateID) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<KeyValue> resultList = new ArrayList<>();
        if (db != null) {
            Cursor cursor = db.rawQuery("select id,name from city where parent= ? order by name",
                    new String[] {stateID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String code = cursor.getString(0);
                    String name = cursor.getString(1);
                    KeyValue item = new KeyValue(code, name);
                    resultList.add(item);
                }
                cursor.close();
            }
            db.close();
        }

        return resultList;
    }
}
