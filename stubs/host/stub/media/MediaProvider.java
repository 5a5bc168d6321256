/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have, for
 * tests: the part an app reaches when it hands a file:// Uri to the camera. Intent turns such a Uri
 * into a media Uri through MediaStore.scanFile (apps targeting below Android 11): "scan_file" adds
 * the file as an image and answers its content Uri, and a query of that Uri answers the file's path
 * (_data), where the camera app writes its picture. A query of the images collection by path
 * (_data=?), as an app makes for a picture picked from the album, answers that file's id.
 * A test: Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
 */
package stub.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private final List<String> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        files.add(arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
        return out;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        if ((MediaStore.Images.Media.DATA + "=?").equals(selection)) {
            int index = files.indexOf(selectionArgs[0]);
            if (index >= 0) {
                cursor.addRow(new Object[]{index + 1, selectionArgs[0]});
            }
            return cursor;
        }
        long id = ContentUris.parseId(uri);
        cursor.addRow(new Object[]{id, files.get((int) id - 1)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
