/*
 * Owns the one SQLiteOpenHelper behind DataSupport: initialize turns DatabaseConfig's class names
 * into model classes and builds a helper whose onCreate runs DataSupport.createTables, and
 * getDatabase serves every ORM call. The file is opened, created or upgraded only at the first
 * getDatabase, not in initialize.
 */
package com.ellelor.communication.base.statistical.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellelor.communication.base.statistical.DatabaseConfig;
import com.ellelor.communication.base.statistical.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The ORM's database, made from DatabaseConfig: one table per mapped class, dropped and made again on a
 * version change (it holds cache data only).
 */
public class LitePal {
    private static SQLiteOpenHelper helper;
    private static Context initializedWith;

    /** Opens the database of this context (again, when the application is a new one). */
    public static synchronized void initialize(Context context) {
        // Contexts are compared by identity, so any other Context object, even one of the same
        // app, closes and rebuilds the helper.
        if (helper != null && initializedWith == context) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        initializedWith = context;
        final List<Class<? extends DataSupport>> classes = new ArrayList<>();
        for (String name : DatabaseConfig.getTableList()) {
            try {
                // Each listed name must be a fully qualified DataSupport subclass; an unknown name
                // throws IllegalStateException, any other class ClassCastException.
                classes.add(Class.forName(name).asSubclass(DataSupport.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        helper = new SQLiteOpenHelper(context, DatabaseConfig.DATABASE_NAME + ".db", null, DatabaseConfig.DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : DataSupport.createTables(classes)) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<?> cls : classes) {
                    // Drops the listed tables and recreates them, so a version bump discards every
                    // cached row; tables of classes no longer listed are left as they are.
                    db.execSQL("DROP TABLE IF EXISTS " + cls.getSimpleName().toLowerCase());
                }
                onCreate(db);
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        return helper.getWritableDatabase();
    }
}
