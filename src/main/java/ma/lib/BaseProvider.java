/*
 * Serves files read-only by mapping a content URI's path to a canonical file. The file must be a
 * plain file under the app's files folder or external files folder. openFile and query both go
 * through that single check, so any other path ends as FileNotFoundException or a null cursor.
 */
package ma.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Read-only provider of the app's own files: the URI path is the file's absolute path, which
 * must lie in the app's internal or external files folder. Other apps read through the URI
 * permission granted with the intent that hands it on.
 */
public abstract class BaseProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing to set up; true reports that the provider loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode asked for is ignored: the file is always opened read-only.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        File file;
        try {
            // A rejected path gives a null cursor instead of throwing to the caller.
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // Only name and size columns, whatever projection was asked for, with one row for the
        // file.
        MatrixCursor cursor = new MatrixCursor(
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        // Only the ending is checked: /x/app.apk gives the package archive type, and any other
        // path gives generic binary.
        return path != null && path.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert gives null, and delete and update report zero rows.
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

    private File getFile(Uri uri) throws FileNotFoundException {
        try {
            // Canonicalizing first resolves .. segments and symbolic links, so a path like
            // files/../shared_prefs/x cannot pass the folder test below.
            File file = new File(uri.getPath()).getCanonicalFile();
            if (file.isFile() && (isInside(file, getContext().getFilesDir())
                    || isInside(file, getContext().getExternalFilesDir(null)))) {
                return file;
            }
        } catch (IOException | RuntimeException e) {
            // no such file
        }
        // Reached for missing files, directories, paths outside both folders, a null path or a
        // failed canonicalization.
        throw new FileNotFoundException(uri.toString());
    }

    private static boolean isInside(File file, File dir) throws IOException {
        // The separator suffix keeps a sibling folder such as files2 from matching files. A null
        // external folder, as when no external storage is mounted, never matches.
        return dir != null
                && file.getPath().startsWith(dir.getCanonicalPath() + File.separator);
    }
}
