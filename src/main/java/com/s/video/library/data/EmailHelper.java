/*
 * Reads, adds and removes rows of the EmailCache table through the SQLiteDatabase handle given out
 * by AppDataManager.Instance(). Each method fetches that handle on entry and closes it before
 * returning, so no handle is kept between calls. Rows travel as EmailInfo objects: a read builds
 * one per row from the id, subject and content columns, while an insert writes only subject and
 * content and leaves id out.
 */
package com.s.video.library.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.s.video.library.entity.EmailInfo;
import com.s.video.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class EmailHelper {

    /**
     * Returns the cached emails in the order the query yields them. If the handle is null, the
     * list comes back empty rather than throwing.
     */
    public List<EmailInfo> queryAllEmailCache() {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<EmailInfo> resultList = new ArrayList<>();
        if (db != null) {
            Cursor cursor = db.rawQuery("select id,subject,content from EmailCache", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String subject = cursor.getString(1);
                    String content = cursor.getString(2);
                    EmailInfo item = new EmailInfo(id, subject, content);
                    resultList.add(item);
                }
                // The cursor is closed before the database it reads from, and only when the cursor
                // exists.
                cursor.close();
            }
            db.close();
        }
        return resultList;
    }

    /**
     * Returns what SQLiteDatabase.insert gives back, which is the new row ID or -1 when the insert
     * fails. The finally block closes the handle even if building the values or inserting throws.
     * Unlike the query, there is no null check on the handle here.
     */
    public long insertEmailCache(EmailInfo emailInfo) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("subject", emailInfo.getSubject());
            values.put("content", emailInfo.getContent());
            return db.insert("EmailCache", null, values);
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the row whose id matches, binding the id as a ? argument. An id with no row deletes
     * nothing. The handle is closed in finally either way.
     */
    public void deleteEmailCache(int id) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        try {
            db.delete("EmailCache", "id = ?", new String[] {String.valueOf(id)});
        } finally {
            db.close();
        }
    }
}
