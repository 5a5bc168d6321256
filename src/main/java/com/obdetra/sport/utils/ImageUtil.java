/*
 * Turns image Uris into file paths and file paths back into media-store Uris. getPath covers
 * document, content and file Uris; the two other lookups each handle a single case. Every query
 * goes through a ContentResolver cursor that is closed in a finally block, and null stands for
 * "not found" throughout.
 */
package com.obdetra.sport.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片 Uri 与文件路径的互查
 */
public class ImageUtil {

    /**
     * file:// 形式的 Uri 直接给出路径；其他形式为 null
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        // Any scheme other than file, including content, gives null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 从媒体库 content:// Uri 查询图片文件路径；查不到时为 null
     */
    public static String getAbsoluteImagePath(Context context, Uri uri) {
        // Some providers throw IllegalArgumentException when asked for the _data column; that case
        // becomes null.
        try {
            return getDataColumn(context, uri, null, null);
        } catch (IllegalArgumentException e) {
            // the provider has no _data column (e.g. a document Uri): getPath handles it
            return null;
        }
    }

    /**
     * 任意图片 Uri（文档、媒体库、文件）对应的文件路径；无法得到时为 null
     */
    public static String getPath(Context context, Uri uri) {
        // A document Uri's id has the form "type:rest", and the authority decides how "rest"
        // becomes a path.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Example: docId "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
                // giving the external storage directory plus "/DCIM/a.jpg"; volumes other than
                // primary give null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" download id already holds the file path after the colon.
                if ("raw".equals(split[0]) && split.length > 1) {
                    return split[1];
                }
                // Otherwise the whole docId is parsed as a numeric download id, so a non-numeric
                // id makes Long.parseLong throw NumberFormatException here.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Example: docId "image:42" queries the images table for _ID = 42 and reads its
                // _data column.
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        // A plain content Uri is queried directly for its _data column.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 按文件路径在媒体库中查图片的 content:// Uri；不在媒体库中时为 null
     */
    public static Uri queryUriforImage(Context context, String filePath) {
        // Matches on the exact stored _data path, so a path written differently finds nothing.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the _data column of the first row the query returns; it gives null when the cursor is
     * null or has no rows.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
