/*
 * Single shared SQLite helper for the city database. The first time the database is opened,
 * onCreate builds the city table from CityColumn's column-name-to-type map. It then fills the
 * table from cities.csv in assets within one transaction. Queries go through rawQuery on the
 * readable database. The version is 1 and onUpgrade does nothing, so the schema and data are set
 * only when the file is first created.
 */
package com.mt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 城市数据库：建表后从assets中的城市列表（id,name,lat,lon,country）导入
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "city.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CITY_DATA_FILE = "cities.csv";

    private static DataBaseHelper instance;
    private final Context mContext;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, so the shared instance never holds on to an
            // activity.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CityColumn cityColumn = new CityColumn();
        // Columns appear in the map's iteration order. For example, entries a→"text" and
        // b→"integer" produce "create table <name> (a text, b integer)".
        StringBuilder sql = new StringBuilder("create table ").append(cityColumn.getTableName()).append(" (");
        boolean first = true;
        for (Map.Entry<String, String> column : cityColumn.getTableMap().entrySet()) {
            if (!first) sql.append(", ");
            sql.append(column.getKey()).append(' ').append(column.getValue());
            first = false;
        }
        db.execSQL(sql.append(")").toString());
        // Importing inside onCreate means it happens exactly once, when the database file is first
        // created.
        importCities(db, cityColumn.getTableName());
    }

    private void importCities(SQLiteDatabase db, String table) {
        // All inserts commit together. On an IOException, setTransactionSuccessful is skipped, so
        // endTransaction rolls back every row inserted so far.
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(CITY_DATA_FILE), "UTF-8"));
            // Skips the header line.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                // A plain comma split with no quoting. Lines with fewer than five fields are
                // skipped, and any fields after the fifth are ignored.
                String[] fields = line.split(",");
                if (fields.length < 5) continue;
                ContentValues values = new ContentValues();
                values.put(CityColumn.id, fields[0]);
                values.put(CityColumn.nm, fields[1]);
                values.put(CityColumn.lat, fields[2]);
                values.put(CityColumn.lon, fields[3]);
                values.put(CityColumn.countryCode, fields[4]);
                db.insert(table, null, values);
            }
            reader.close();
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // The first call creates the database, running onCreate and the import. The caller owns
        // the returned Cursor and must close it.
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }
}
