// Stand-in for androidx.core.content.FileProvider: a ContentProvider that shares the files under the roots named in its
// android.support.FILE_PROVIDER_PATHS meta-data as content://<authority>/<root name>/<path> URIs.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonicalPath(file);
        String rootName = null;
        String rootPath = null;
        // The deepest root that holds the file names it.
        for (Map.Entry<String, String> root : roots(context, authority).entrySet()) {
            String candidate = root.getValue();
            if ((path.equals(candidate) || path.startsWith(candidate.endsWith("/") ? candidate : candidate + "/"))
                    && (rootPath == null || candidate.length() > rootPath.length())) {
                rootName = root.getKey();
                rootPath = candidate;
            }
        }
        if (rootName == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String relative = path.substring(rootPath.length());
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(rootName) + "/" + Uri.encode(relative, "/")).build();
    }

    /**
     * No attachInfo check here. The library throws SecurityException when the provider is exported
     * or does not grant URI permissions.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        File file = fileForUri(uri);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileForUri(uri);
        // The projection argument is ignored, so both columns always come back. The library
        // returns only the requested columns it knows.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return fileForUri(uri).delete() ? 1 : 0;
    }

    private File fileForUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String root = segments.isEmpty() ? null : roots(getContext(), uri.getAuthority()).get(segments.get(0));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        String path = canonicalPath(new File(root, TextUtils.join("/", segments.subList(1, segments.size()))));
        if (!path.equals(root) && !path.startsWith(root.endsWith("/") ? root : root + "/")) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return new File(path);
    }

    /**
     * Root name to canonical directory, read from the paths XML that the provider's meta-data names.
     */
    private static Map<String, String> roots(Context context, String authority) {
        // The paths XML is parsed again on every call. The library caches the roots for each
        // authority.
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser xml = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        if (xml == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        Map<String, String> roots = new HashMap<>();
        try {
            int type;
            while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseDir(context, xml.getName());
                String name = xml.getAttributeValue(null, "name");
                String path = xml.getAttributeValue(null, "path");
                if (base != null && !TextUtils.isEmpty(name)) {
                    roots.put(name, canonicalPath(path == null ? base : new File(base, path)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        } finally {
            xml.close();
        }
        return roots;
    }

    private static File baseDir(Context context, String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            // An external-media-path tag lands here and is skipped. The library maps it to the
            // first external media directory.
            default:
                return null;
        }
    }

    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }
}
