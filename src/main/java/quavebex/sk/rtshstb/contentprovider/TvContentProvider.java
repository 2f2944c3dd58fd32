package quavebex.sk.rtshstb.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import quavebex.sk.rtshstb.database.DatabaseHelper;
import quavebex.sk.rtshstb.database.EpgTable;

/**
 * Class of main database content provider. Requests for database query are
 * processed through this class, which connects Database helper with query
 * results from database, which are then returned to place that called
 * content_provider
 * */
public class TvContentProvider extends ContentProvider{

    /**
     * autority of content provider
     * */
    private static final String AUTHORITY = "quavebex.sk.antiktv.contentprovider";

    /**
     * some path for epg
     * */
    private static final String BASE_PATH_EPG = "epg";

    /**
     * Content URI is in form content://autority/some base path
     * this is parsed then when calling content provider
     * */
    public static final Uri CONTENT_URI_EPG = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_EPG);

    /**codes*/
    private static final int EPG = 1;
    /**
     * Code returned by the matcher for a single-row URI ending in a numeric id, such as epg/5. It
     * must differ from EPG, because every switch below branches on it.
     */
    private static final int EPG_ID = 2;

    /**
     * Content provider is able to parse incoming Uri
     * */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_EPG, EPG);
        // The "#" wildcard matches only a segment made of digits, so epg/abc falls to NO_MATCH and
        // the operations throw.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH_EPG + "/#", EPG_ID);
    }

    /*
    * content provider has instance of database helper class
    * */
    private DatabaseHelper database;

    /*
    * This method is invoked from context
    * All initialization is done in database helper
    * */
    @Override
    public boolean onCreate() {
        // The helper is shared through getInstance, so this provider holds the same instance as
        // any other caller. The database itself is opened lazily by getWritableDatabase in each
        // operation.
        database = DatabaseHelper.getInstance(getContext());
        return false;
    }


    /**
     * Method which is used to retrieve data from database
     *
     * @param uri
     *      Uri pointing to table in database
     * @param projection
     *      columns to be returned
     * @param selection
     *      selection WHERE string in format x=?
     * @param selectionArgs
     *      filling ? from selection
     * @param sortOrder
     *      sort in ascending/descending order
     * @return Cursor Cursor pointing to query results, is scrollable
     * */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (sURIMatcher.match(uri)){

            case EPG:
                queryBuilder.setTables(EpgTable.TABLE_EPG);
                break;

            case EPG_ID:
                queryBuilder.setTables(EpgTable.TABLE_EPG);
                // The id comes from a URI that matched "#", so it is always digits and is appended
                // to the WHERE clause as a literal. The caller's selection is combined with it by
                // the builder.
                queryBuilder.appendWhere(EpgTable.COLUMN_ID + "=" +
                        uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

        // The writable database is opened even for reads, so a failure to open it for writing also
        // fails queries.
        Cursor cursor = queryBuilder.query(database.getWritableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);

        // make cursor aware of future chances
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // May be null, since the method is annotated @Nullable. Callers should check before moving
        // the cursor.
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI, including the two that are matched.
        return null;
    }

    /**
     * @param uri
     *      Uri pointing to table database
     * @param contentValues
     *      values which are to be inserted into database
     * @return uri uri of created row in database, which is also notify
     * */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {

        int uriCode = sURIMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

        long id = 0;
        String path = "";
        switch (uriCode){
            case EPG:
                // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no
                // change is announced.
                id = sqLiteDatabase.insert(EpgTable.TABLE_EPG, null, contentValues);
                path = BASE_PATH_EPG;
                break;
            // Only the table URI accepts inserts. A URI with an id, such as epg/5, is rejected
            // here.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (id == -1) {
            return null;
        }
        // Observers of the table URI, including cursors registered in query, are told to reload.
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("content://" + AUTHORITY + "/" + path + "/" + id);
    }

    /**
     * @param uri
     *      Uri pointing to database
     * @param selection
     *      WHERE condition
     * @param selectionArgs
     *      ? string
     * @return rowsDeleted number of deleted rows
     * */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int uriCode = sURIMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

        int rowsDeleted = 0;
        switch (uriCode){
            case EPG:
                rowsDeleted = sqLiteDatabase.delete(EpgTable.TABLE_EPG,
                        selection, selectionArgs);
                break;
            case EPG_ID:
                String id = uri.getLastPathSegment();
                // With no extra condition the row is picked by id alone. The caller's arguments
                // are ignored here, because the id condition has no placeholders.
                if (TextUtils.isEmpty(selection)){
                    rowsDeleted = sqLiteDatabase.delete(EpgTable.TABLE_EPG,
                            EpgTable.COLUMN_ID + "=" + id, null);
                } else {
                    // The caller's condition is wrapped in parentheses so an OR in it cannot
                    // reach rows other than the one with this id.
                    rowsDeleted = sqLiteDatabase.delete(EpgTable.TABLE_EPG,
                            EpgTable.COLUMN_ID + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw  new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The change is announced on the URI that was passed in, even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     *
     * @param uri
     *      Uri pointing to database and row
     * @param contentValues
     *      content values which contain new values
     * @param selection
     *      WHERE condition
     * @param selectionArgs
     *      string for ? in WHERE condition
     * @return update number of updated rows
     * */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

        int uriCode = sURIMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();

        int updated = 0;
        switch (uriCode){
            case EPG:
                updated = sqLiteDatabase.update(EpgTable.TABLE_EPG, contentValues,
                        selection, selectionArgs);
                break;
            case EPG_ID:
                String id = uri.getLastPathSegment();
                // Same id handling as in delete: the id is used alone when no extra condition is
                // given.
                if (TextUtils.isEmpty(selection)){
                    updated = sqLiteDatabase.update(EpgTable.TABLE_EPG, contentValues,
                            EpgTable.COLUMN_ID + "=" + id, null);
                } else {
                    // As in delete, the caller's condition is parenthesised to stay within this id.
                    updated = sqLiteDatabase.update(EpgTable.TABLE_EPG, contentValues,
                            EpgTable.COLUMN_ID + "=" + id + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI:" + uri);
        }

        // notify cursor and so on...
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }
}
