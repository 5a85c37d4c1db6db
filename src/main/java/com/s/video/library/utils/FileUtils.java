/*
 * Turns a content Uri into a MediaInfo with the MediaStore data path, MIME type, row id and
 * duration, or into a duration alone. getQueryInfo first picks the query target. A media documents
 * Uri becomes the image, video or audio collection filtered by _id, a downloads documents Uri
 * becomes a public_downloads Uri with the id appended, and any other content Uri is queried as is.
 * getDataColumn or getDataDuration then runs that query and reads only its first row, returning
 * null or 0 when nothing maps or matches.
 */
package com.s.video.library.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.s.video.library.entity.MediaInfo;

public class FileUtils {

    /**
     * 根据Uri获取媒体文件信息，解决Android4.4以上版本Uri转换
     */
    public static MediaInfo getFilePath(final Context context, final Uri imageUri) {
        QueryInfo queryInfo = getQueryInfo(context, imageUri);
        if (queryInfo != null) {
            return getDataColumn(context, queryInfo.getUri(), queryInfo.getSelection(), queryInfo.getSelectionArgs());
        } else {
            return null;
        }
    }

    private static QueryInfo getQueryInfo(Context context, Uri imageUri) {
        // Document Uris are only checked from KITKAT on. Older devices, and Uris that are not
        // documents, go to the content scheme branch instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, imageUri)) {
            // DocumentProvider
            if (isMediaDocument(imageUri)) {
                // MediaProvider
                Uri uri = null;
                String docId = DocumentsContract.getDocumentId(imageUri);
                // A media document id has the form type:id. For image:42, type is image and the
                // selection argument becomes 42.
                String[] split = docId.split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[]{split[1]};

                return new QueryInfo(uri, selection, selectionArgs);
            } else if (isDownloadsDocument(imageUri)) {
                // Long.valueOf throws for an id that is not a number. The exception is swallowed
                // and control falls through to the final return null.
                try {
                    // DownloadsProvider
                    String id = DocumentsContract.getDocumentId(imageUri);
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    return new QueryInfo(contentUri, null, null);
                } catch (Exception e) {
                }
            }
        } else if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            return new QueryInfo(imageUri, null, null);
        }
        // Reached for file Uris, unknown document authorities and failed downloads ids. Callers
        // then return null or 0.
        return null;
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static MediaInfo getDataColumn(Context context, Uri uri, String selection,
                                           String[] selectionArgs) {
        Cursor cursor = null;
        // The projection uses the Images column names, and the query runs against whichever
        // collection getQueryInfo picked.
        final String column = MediaStore.Images.Media.DATA;
        String[] projection = {
                column,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DURATION
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // moveToFirst is false for an empty result, which falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a projected column is
                // absent. The catch below turns that into a null result.
                final int typeColumnIndex = cursor.getColumnIndexOrThrow(
                        MediaStore.Images.Media._ID
                );
                final int index = cursor.getColumnIndexOrThrow(column);
                final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION);
                final int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);

                String path = cursor.getString(index);
                String mimeType = cursor.getString(mimeTypeColumn);
                long mediaStoreId = cursor.getLong(typeColumnIndex);
                long duration = cursor.getLong(columnIndex);

                MediaInfo mediaInfo = new MediaInfo(path, mimeType, mediaStoreId);
                mediaInfo.setDuration(duration);
                return mediaInfo;
            }
        } catch (IllegalArgumentException e) {
        } finally {
            // The finally block closes the cursor on every path, including the return from inside
            // the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    public static int getDuration(Context context, Uri imageUri) {
        QueryInfo queryInfo = getQueryInfo(context, imageUri);
        if (queryInfo != null) {
            return getDataDuration(context, queryInfo.getUri(), queryInfo.getSelection(), queryInfo.getSelectionArgs());
        } else {
            return 0;
        }
    }

    private static int getDataDuration(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;

        String[] projection = {
                MediaStore.Images.Media.DURATION,
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION);
                // The duration is read with getInt here, while getDataColumn uses getLong, and the
                // result is then cast to the int return type.
                long duration = cursor.getInt(columnIndex);

                return (int) duration;
            }
        } catch (IllegalArgumentException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * QueryInfo carries the Uri, selection and selection arguments that getQueryInfo builds for
     * both query helpers. A null selection means the query has no filter.
     */
    static class QueryInfo {
        private Uri uri;
        private String selection;
        private String[] selectionArgs;

        public QueryInfo(Uri uri, String selection, String[] selectionArgs) {
            this.uri = uri;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public String getSelection() {
            return selection;
        }

        public void setSelection(String selection) {
            this.selection = selection;
        }

        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        public void setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
        }
    }
}
