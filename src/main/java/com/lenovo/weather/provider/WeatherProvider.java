/*
 * Serves seven SQLite tables (AddedCity, Forcast, AlarmTask, PresetCity, HotCity,
 * CurrentConditions and WeatherSettings) through content URIs under one authority, and reads a
 * further SmartPresetCity table directly. Each of query, insert, update, delete and getType maps
 * its URI through the shared UriMatcher to a collection or single-row code, picks the table from
 * that code, and runs the SQL on a database that the nested DatabaseHelper opens lazily.
 * Successful inserts and every update or delete notify the content resolver, and cursors returned
 * by query are registered for those notifications. The provider can be built by the framework or
 * through getInstance, which supplies the context before onCreate runs. The helper also writes the
 * schema version to a global setting that useVIBEUI reads back.
 */
package com.lenovo.weather.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.data.AlarmTask;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.data.HotCity;
import com.lenovo.weather.data.PresetCity;
import com.lenovo.weather.data.SmartPresetCity;
import com.lenovo.weather.data.WeatherSettings;
import com.lenovo.weather.utlis.Logging;

public class WeatherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lenovo.weather.provider";

    /**
     * Returned by getType for URIs without a trailing row id; CONTENT_ITEM_TYPE below shares the
     * same subtype and is returned for URIs that end in a numeric id.
     */
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.lenovo.weather";

    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.lenovo.weather";

    /**
     * This URI has no entry in mUriMatcher, so any query, insert, update, delete or getType call
     * made with it reaches a default branch and throws IllegalArgumentException.
     */
    public static final Uri CONTENT_URI_CITY_LIST = Uri.parse("content://"
            + AUTHORITY + "/CityList");

    public static final Uri CONTENT_URI_ADDED_CITY = Uri.parse("content://"
            + AUTHORITY + "/addedCity");

    public static final Uri CONTENT_URI_FORCAST = Uri.parse("content://"
            + AUTHORITY + "/forcast");

    public static final Uri CONTENT_URI_ALARM_TASK = Uri.parse("content://"
            + AUTHORITY + "/alarmTask");

    public static final Uri CONTENT_URI_PRESET_CITY = Uri.parse("content://"
            + AUTHORITY + "/presetCity");

    public static final Uri CONTENT_URI_HOT_CITY = Uri.parse("content://"
            + AUTHORITY + "/hotCity");

    public static final Uri CONTENT_URI_CURRENT_CONDITIONS = Uri
            .parse("content://" + AUTHORITY + "/currentConditions");

    public static final Uri CONTENT_URI_WEATHER_SETTINGS = Uri.parse("content://" + AUTHORITY + "/weatherSettings");

    private static final String DATABASE_NAME = "WeatherProvider.db";

    /**
     * Raising this number makes SQLiteOpenHelper call DatabaseHelper.onUpgrade on an existing
     * database. It is also the value that setVIBEUIVersion publishes and that useVIBEUI compares
     * against its own literal 6.
     */
    private static final int DATABASE_VERSION = 6;

    private DatabaseHelper mOpenHelper;

    /**
     * Context used for database access and notifications. It is either handed in by getInstance or
     * taken from getContext() in onCreate.
     */
    private Context mContext;

    /**
     * Process-wide instance built by getInstance. It is a separate object from any provider the
     * framework creates, so each one holds its own DatabaseHelper for the same database file.
     */
    private static WeatherProvider sInstance=null;

    /**
     * Lazily builds the shared instance outside the framework. The context is stored before
     * onCreate runs, so onCreate keeps that context instead of calling getContext(), which has
     * nothing attached for an object built with new. Later calls return the same instance and
     * ignore their context argument.
     */
    public static final WeatherProvider getInstance(Context context){
        if(null == sInstance){
            sInstance=new WeatherProvider();
            sInstance.mContext=context;
            sInstance.onCreate();
        }
        // Rebuilds the helper if it is missing, so callers of the instance always get a non-null
        // mOpenHelper.
        if(null == sInstance.mOpenHelper){
            sInstance.mOpenHelper=new DatabaseHelper(sInstance.mContext);
        }
        return sInstance;
    }

    /**
     * Single accessor for the stored context. insert, update, delete and query use it to reach the
     * ContentResolver, so notifications work the same whether the instance came from the framework
     * or from getInstance.
     */
    private Context getContextExt(){
        return mContext;
    }

    @Override
    public boolean onCreate() {

        // Keeps a context that getInstance already injected, and otherwise falls back to the one
        // the framework attached.
        if(mContext == null){
            mContext = getContext();
        }
        // Constructing the helper does not open the file. The database is created or upgraded on
        // the first getWritableDatabase or getReadableDatabase call, which keeps onCreate cheap.
        mOpenHelper = new DatabaseHelper(mContext);

        return true;
    }

    /**
     * Match codes come in pairs: each odd code is a whole table and the next even code is one row
     * of that table addressed by a trailing numeric id.
     */
    private static final int ADDED_CITYS = 1;

    private static final int ADDED_CITY_ID = 2;

    private static final int FORCASTS = 3;

    private static final int FORCAST_ID = 4;

    private static final int ALARM_TASKS = 5;

    private static final int ALARM_TASK_ID = 6;

    private static final int PRESET_CITYS = 7;

    private static final int PRESET_CITY_ID = 8;

    private static final int HOT_CITYS = 9;

    private static final int HOT_CITY_ID = 10;

    private static final int CURRENT_CONDITIONS_S = 11;

    private static final int CURRENT_CONDITIONS_ID = 12;

    private static final int WEATHER_SETTINGS = 13;

    private static final int WEATHER_SETTINGS_ID = 14;

    private static final UriMatcher mUriMatcher;

    static {
        // Any URI not added below matches NO_MATCH (-1), which every switch sends to its default
        // branch.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(AUTHORITY, "addedCity", ADDED_CITYS);
        // The "#" wildcard matches only a segment made of digits, so "addedCity/abc" does not
        // match and is rejected as unknown.
        mUriMatcher.addURI(AUTHORITY, "addedCity/#", ADDED_CITY_ID);

        mUriMatcher.addURI(AUTHORITY, "forcast", FORCASTS);
        mUriMatcher.addURI(AUTHORITY, "forcast/#", FORCAST_ID);

        mUriMatcher.addURI(AUTHORITY, "alarmTask", ALARM_TASKS);
        mUriMatcher.addURI(AUTHORITY, "alarmTask/#", ALARM_TASK_ID);

        mUriMatcher.addURI(AUTHORITY, "presetCity", PRESET_CITYS);
        mUriMatcher.addURI(AUTHORITY, "presetCity/#", PRESET_CITY_ID);

        mUriMatcher.addURI(AUTHORITY, "hotCity", HOT_CITYS);
        mUriMatcher.addURI(AUTHORITY, "hotCity/#", HOT_CITY_ID);

        mUriMatcher.addURI(AUTHORITY, "currentConditions", CURRENT_CONDITIONS_S);
        mUriMatcher.addURI(AUTHORITY, "currentConditions/#", CURRENT_CONDITIONS_ID);

        mUriMatcher.addURI(AUTHORITY, "weatherSettings", WEATHER_SETTINGS);
        mUriMatcher.addURI(AUTHORITY, "weatherSettings/#", WEATHER_SETTINGS_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        // Returns 0 before the URI is matched, so while there is no helper even an unknown URI is
        // not rejected.
        if (mOpenHelper == null) {
            return 0;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case ADDED_CITYS:
                count = db.delete("AddedCity", selection, selectionArgs);
                break;

            case ADDED_CITY_ID:
                String addedCityId = uri.getPathSegments().get(1);
                // The caller's selection is ANDed inside parentheses, so "_id=5" with selection
                // "cityName=?" becomes "_id=5 AND (cityName=?)". Its OR terms therefore cannot
                // widen the delete past row 5. With an empty selection only the id clause is used.
                count = db.delete("AddedCity",
                        "_id=" + addedCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            case FORCASTS:
                count = db.delete("Forcast", selection, selectionArgs);
                break;

            case FORCAST_ID:
                String forcastId = uri.getPathSegments().get(1);
                count = db.delete("Forcast",
                        "_id=" + forcastId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            case ALARM_TASKS:
                count = db.delete("AlarmTask", selection, selectionArgs);
                break;

            case ALARM_TASK_ID:
                String alarmTaskId = uri.getPathSegments().get(1);
                count = db.delete("AlarmTask",
                        "_id=" + alarmTaskId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            case PRESET_CITYS:
                count = db.delete("PresetCity", selection, selectionArgs);
                break;

            case PRESET_CITY_ID:
                String presetCityId = uri.getPathSegments().get(1);
                count = db.delete("PresetCity",
                        "_id=" + presetCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            case HOT_CITYS:
                count = db.delete("HotCity", selection, selectionArgs);
                break;

            case HOT_CITY_ID:
                String hotCityId = uri.getPathSegments().get(1);
                count = db.delete("HotCity",
                        "_id=" + hotCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            case CURRENT_CONDITIONS_S:
                count = db.delete("CurrentConditions", selection, selectionArgs);
                break;

            case CURRENT_CONDITIONS_ID:
                String currentConditionsId = uri.getPathSegments().get(1);
                count = db.delete("CurrentConditions",
                        "_id=" + currentConditionsId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            case WEATHER_SETTINGS:
                count = db.delete("WeatherSettings", selection, selectionArgs);
                break;

            case WEATHER_SETTINGS_ID:
                String weatherSettingsId = uri.getPathSegments().get(1);
                count = db.delete("WeatherSettings",
                        "_id=" + weatherSettingsId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""),
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies observers of the URI exactly as given, even when nothing was deleted. Observers
        // of the whole table only hear about a single-row delete if they registered with
        // descendants.
        getContextExt().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Pure URI classification with no database access. It therefore works even when
        // mOpenHelper is null, and it throws for any unmatched URI.
        switch (mUriMatcher.match(uri)) {
            case ADDED_CITYS:
                return CONTENT_TYPE;

            case ADDED_CITY_ID:
                return CONTENT_ITEM_TYPE;

            case FORCASTS:
                return CONTENT_TYPE;

            case FORCAST_ID:
                return CONTENT_ITEM_TYPE;

            case ALARM_TASKS:
                return CONTENT_TYPE;

            case ALARM_TASK_ID:
                return CONTENT_ITEM_TYPE;

            case PRESET_CITYS:
                return CONTENT_TYPE;

            case PRESET_CITY_ID:
                return CONTENT_ITEM_TYPE;

            case HOT_CITYS:
                return CONTENT_TYPE;

            case HOT_CITY_ID:
                return CONTENT_ITEM_TYPE;

            case CURRENT_CONDITIONS_S:
                return CONTENT_TYPE;

            case CURRENT_CONDITIONS_ID:
                return CONTENT_ITEM_TYPE;

            case WEATHER_SETTINGS:
                return CONTENT_TYPE;

            case WEATHER_SETTINGS_ID:
                return CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;

        if (initialValues != null) {
            // Copies the caller's values, so what SQLite receives can be changed without touching
            // the caller's object. A null argument becomes an empty set of values.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // Returns null before matching, so without a helper an unknown URI is not rejected either.
        if (mOpenHelper == null) {
            return null;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = 0;

        // Only the collection codes are handled here. An insert on a URI with a trailing id, such
        // as hotCity/3, falls to the default branch and throws.
        switch (mUriMatcher.match(uri)) {
        case ADDED_CITYS:
            rowId = db.insert("AddedCity", null, values);
            // SQLiteDatabase.insert returns -1 on failure, which skips this block, so the method
            // ends by returning null and sends no notification.
            if (rowId > 0) {
                Uri addedCityUri = ContentUris.withAppendedId(CONTENT_URI_ADDED_CITY, rowId);
                // Notifies the URI of the new row, for example addedCity/12, and not the
                // collection URI that was passed in.
                getContextExt().getContentResolver().notifyChange(addedCityUri,null);
                return addedCityUri;
            }
            break;

        case FORCASTS:
            rowId = db.insert("Forcast", null, values);
            if (rowId > 0) {
                Uri forcastUri = ContentUris.withAppendedId(CONTENT_URI_FORCAST, rowId);
                getContextExt().getContentResolver().notifyChange(forcastUri,null);
                return forcastUri;
            }
            break;

        case ALARM_TASKS:
            rowId = db.insert("AlarmTask", null, values);
            if (rowId > 0) {
                Uri alarmTaskUri = ContentUris.withAppendedId(CONTENT_URI_ALARM_TASK, rowId);
                getContextExt().getContentResolver().notifyChange(alarmTaskUri, null);
                return alarmTaskUri;
            }
            break;

        case PRESET_CITYS:
            rowId = db.insert("PresetCity", null, values);
            if (rowId > 0) {
                Uri presetCityUri = ContentUris.withAppendedId(CONTENT_URI_PRESET_CITY, rowId);
                getContextExt().getContentResolver().notifyChange(presetCityUri,null);
                return presetCityUri;
            }
            break;

        case HOT_CITYS:
            rowId = db.insert("HotCity", null, values);
            if (rowId > 0) {
                Uri hotCityUri = ContentUris.withAppendedId(CONTENT_URI_HOT_CITY, rowId);
                getContextExt().getContentResolver().notifyChange(hotCityUri, null);
                return hotCityUri;
            }
            break;

            case CURRENT_CONDITIONS_S:
                rowId = db.insert("CurrentConditions", null, values);
                if (rowId > 0) {
                    Uri currentConditionsUri = ContentUris.withAppendedId(
                            CONTENT_URI_CURRENT_CONDITIONS, rowId);
                    getContextExt().getContentResolver().notifyChange(currentConditionsUri, null);
                    return currentConditionsUri;
                }
                break;

            case WEATHER_SETTINGS:
                rowId = db.insert("WeatherSettings", null, values);
                if (rowId > 0) {
                    Uri weatherSettingsUri = ContentUris.withAppendedId(
                            CONTENT_URI_WEATHER_SETTINGS, rowId);
                    getContextExt().getContentResolver().notifyChange(weatherSettingsUri, null);
                    return weatherSettingsUri;
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Reached only after a failed insert, when rowId is not positive.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The switch only chooses the table and an optional id filter. The caller's projection,
        // selection and arguments are passed through unchanged at the final query call.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;

        switch (mUriMatcher.match(uri)) {
            case ADDED_CITYS:
                qb.setTables("AddedCity");
                orderBy = "_id ASC";
                break;

            case ADDED_CITY_ID:
                qb.setTables("AddedCity");
                // The builder ANDs this id filter with the caller's selection. For example,
                // "_id=7" plus "cityName=?" selects row 7 only if its cityName also matches.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;

            case FORCASTS:
                qb.setTables("Forcast");
                orderBy = "_id ASC";
                break;

            case FORCAST_ID:
                qb.setTables("Forcast");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;

            case ALARM_TASKS:
                qb.setTables("AlarmTask");
                orderBy = "_id ASC";
                break;

            case ALARM_TASK_ID:
                qb.setTables("AlarmTask");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;

            case PRESET_CITYS:
                qb.setTables("PresetCity");
                orderBy = "_id ASC";
                break;

            case PRESET_CITY_ID:
                qb.setTables("PresetCity");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;

            case HOT_CITYS:
                qb.setTables("HotCity");
                orderBy = "_id ASC";
                break;

            case HOT_CITY_ID:
                qb.setTables("HotCity");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;

            case CURRENT_CONDITIONS_S:
                qb.setTables("CurrentConditions");
                orderBy = "_id ASC";
                break;

            case CURRENT_CONDITIONS_ID:
                qb.setTables("CurrentConditions");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;

            case WEATHER_SETTINGS:
                qb.setTables("WeatherSettings");
                orderBy = "_id ASC";
                break;

            case WEATHER_SETTINGS_ID:
                qb.setTables("WeatherSettings");
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The caller's sort order replaces the default "_id ASC" whenever it is non-empty. A null
        // or empty value keeps rows in id order.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        // Placed after the switch, so an unknown URI still throws even when the helper is missing,
        // while a known URI returns a null cursor.
        if (mOpenHelper == null) {
            return null;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Ties the cursor to the requested URI, so the notifyChange calls in insert, update and
        // delete reach observers registered on this cursor.
        cursor.setNotificationUri(getContextExt().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;

        if (mOpenHelper == null) {
            return 0;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Mirrors delete: collection codes pass the caller's selection straight to SQLite, and id
        // codes prepend "_id=<id>" and AND the selection in parentheses.
        switch (mUriMatcher.match(uri)) {
            case ADDED_CITYS: {
                count = db.update("AddedCity", values, selection, selectionArgs);
                break;
            }

            case ADDED_CITY_ID:
                String addedCityId = uri.getPathSegments().get(1);
                count = db.update("AddedCity",
                        values,
                        "_id=" + addedCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case FORCASTS: {
                count = db.update("Forcast", values, selection, selectionArgs);
                break;
            }

            case FORCAST_ID:
                String forcastId = uri.getPathSegments().get(1);
                count = db.update("Forcast",
                        values,
                        "_id=" + forcastId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case ALARM_TASKS: {
                count = db.update("AlarmTask", values, selection, selectionArgs);
                break;
            }

            case ALARM_TASK_ID:
                String alarmTaskId = uri.getPathSegments().get(1);
                count = db.update("AlarmTask",
                        values,
                        "_id=" + alarmTaskId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case PRESET_CITYS: {
                count = db.update("PresetCity", values, selection, selectionArgs);
                break;
            }

            case PRESET_CITY_ID:
                String presetCityId = uri.getPathSegments().get(1);
                count = db.update("PresetCity",
                        values,
                        "_id=" + presetCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case HOT_CITYS: {
                count = db.update("HotCity", values, selection, selectionArgs);
                break;
            }

            case HOT_CITY_ID:
                String hotCityId = uri.getPathSegments().get(1);
                count = db.update("HotCity",
                        values,
                        "_id=" + hotCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case CURRENT_CONDITIONS_S:
                count = db.update("CurrentConditions", values, selection, selectionArgs);
                break;

            case CURRENT_CONDITIONS_ID:
                String currentConditionsId = uri.getPathSegments().get(1);
                count = db.update("CurrentConditions",
                        values,
                        "_id=" + currentConditionsId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case WEATHER_SETTINGS:
                count = db.update("WeatherSettings", values, selection, selectionArgs);
                break;

            case WEATHER_SETTINGS_ID:
                String weatherSettingsId = uri.getPathSegments().get(1);
                count = db.update("WeatherSettings",
                        values,
                        "_id=" + weatherSettingsId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }

        }

        // Notifies even when zero rows changed. As in delete, the notification goes to the URI as
        // given.
        getContextExt().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Owns creation and version migration of the single database file. Each table's schema and
     * seed rows come from that table's own createTable and onUpgrade methods, called in a fixed
     * order.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Publishes the version before any table is built, so the setting is written even if a
            // later step throws.
            setVIBEUIVersion();
            AddedCity.createTable(db);
            Forcast.createTable(db);
            AlarmTask.createTable(mContext, db);
            PresetCity.createTable(mContext, db);
            HotCity.createTable(mContext, db);
            CurrentConditions.createTable(db);
            // Runs only when the database file is first created, after the AlarmTask table exists.
            // The upgrade path below does not call it.
            AlarmTaskApi.restartAlarmTask(mContext);
            WeatherSettings.createTable(db);
            SmartPresetCity.createTable(mContext, db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logging.d("onUpgrade database from version " + oldVersion + " to " + newVersion + ".");
            setVIBEUIVersion();

            AddedCity.onUpgrade(db, oldVersion, newVersion);
            Forcast.onUpgrade(db, oldVersion, newVersion);
            AlarmTask.onUpgrade(db, oldVersion, newVersion);
            PresetCity.onUpgrade(mContext, db, oldVersion, newVersion);
            HotCity.onUpgrade(mContext, db, oldVersion, newVersion);
            CurrentConditions.onUpgrade(db, oldVersion, newVersion);
            WeatherSettings.onUpgrade(db, oldVersion, newVersion);
            SmartPresetCity.onUpgrade(mContext, db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logging.d("onDowngrade database from version " + oldVersion + " to " + newVersion + ".");
        }

        @SuppressLint("NewApi")
        private void setVIBEUIVersion() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Only a process running under this exact package name writes the setting. In
                // every other package this method does nothing.
                if (mContext.getPackageName().equals("com.lenovo.updateassist")) {
                    try {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                "vibeui_weather_version", DATABASE_VERSION);
                    } catch (Exception e) {
                        // Any exception from the write is logged and swallowed, so table creation
                        // or upgrade carries on.
                        Logging.e(e.toString());
                    }
                }
            }
        }
    }

    /**
     * Maps the given sinaID to a SmartPresetCity serverId in two steps: first sinaID to a cityName
     * through PresetCity.serverId, then that cityName back to a serverId in SmartPresetCity. It
     * falls back to returning sinaID itself when there is no helper or no SmartPresetCity row
     * matches.
     */
    public String getSmartCityID(String sinaID){
        String result="";
        if (mOpenHelper == null) {
            return sinaID;
        }
        SQLiteDatabase db=mOpenHelper.getWritableDatabase();
        // String.valueOf turns a null sinaID into the text "null", so a null argument is searched
        // for literally instead of failing. If several rows match, the loop keeps the cityName of
        // the last one.
        Cursor cursor = db.query("PresetCity", null, "serverId=?", new String[]{String.valueOf(sinaID)},null,null,null);
        while(cursor.moveToNext()){
            result = cursor.getString(cursor.getColumnIndex("cityName"));
        }
        cursor.close();

        // If no PresetCity row matched, result still holds its initial empty value, and that is
        // what is searched for here as the city name.
        cursor = db.query("SmartPresetCity", null, "cityName=?", new String[]{String.valueOf(result)},null,null,null);
        // No SmartPresetCity match means the original id is returned unchanged, not the
        // intermediate city name.
        if(cursor.getCount() == 0) {
            cursor.close();
            return sinaID;
        }
        while(cursor.moveToNext()){
            result = cursor.getString(cursor.getColumnIndex("serverId"));
        }
        cursor.close();
        return result;
    }

    @SuppressLint("NewApi")
    public boolean useVIBEUI(){
        boolean useVibeUI = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int vibeuiVersion = Settings.Global.getInt(mContext.getContentResolver(), "vibeui_weather_version", 0);
            Logging.d("useVibeUI vibeuiVersion = " + vibeuiVersion);
            // The threshold is a literal that currently equals DATABASE_VERSION. If the version is
            // raised, a stored 7 still passes, but this literal does not move with the version.
            if (vibeuiVersion >= 6) {
              useVibeUI = true;
            }

        }

        return useVibeUI;
    }
}
