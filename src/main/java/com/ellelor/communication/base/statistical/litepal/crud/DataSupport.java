/*
 * Persists model objects through LitePal.getDatabase(), so LitePal.initialize must have run first.
 * The static finders build a where clause and go through query(), which creates instances by
 * reflection and records each row id in baseObjId; save(), update, updateAll and delete() then
 * write through that id or through caller conditions. fields(), sqlType(), values() and read()
 * decide which fields become columns and how values convert, and createTables() applies the same
 * rules when LitePal creates the schema.
 */
package com.ellelor.communication.base.statistical.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellelor.communication.base.statistical.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Base of the ORM's models, as LitePal 1.x: table = class name, column = field name, "id" the key.
 * A field of another model is many-to-one when that model holds a List of this one (the key goes in this
 * table, "other_id"), else one-to-one (the key goes in the other table, "this_id"); a List of models puts
 * "this_id" in theirs. save() links partners that are already saved. update() and updateAll() write only
 * fields that differ from Java's defaults, and no keys.
 */
public class DataSupport {
    /**
     * Row id of this model, 0 until save() inserts it or query() loads it; being transient,
     * fields() never maps it to a column.
     */
    private transient long baseObjId;

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> found = query(modelClass, new String[]{"id = ?", String.valueOf(id)}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        // No conditions plus limit "1", with query's ordering by id, yield the row with the lowest
        // id, or null on an empty table.
        List<T> found = query(modelClass, null, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        // With no conditions the clause is null, which deletes every row of the table.
        return LitePal.getDatabase().delete(table(modelClass), clause(conditions), args(conditions));
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public synchronized boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        // All mapped fields are written, nulls included as NULL, except id, which the table
        // assigns.
        ContentValues values = values(this, false);
        for (Field field : fields(getClass())) {
            Object partner = get(field, this);
            // Many-to-one: the partner's id goes into this row's own key column, e.g.
            // statisticalmodel_id for an UploadData; an unsaved partner adds no key, so on update
            // any stored one stays as it was.
            if (partner instanceof DataSupport && isManyToOne(getClass(), field) && ((DataSupport) partner).isSaved()) {
                values.put(key(field.getType()), ((DataSupport) partner).baseObjId);
            }
        }
        if (isSaved()) {
            db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            baseObjId = db.insertOrThrow(table(getClass()), null, values);
            setId(baseObjId);
        }
        // Keys that live in the partners' tables need this row's id, hence this second pass after
        // the insert.
        for (Field field : fields(getClass())) {
            Object partner = get(field, this);
            // Single partners that are not many-to-one are one-to-one, and each model element of a
            // collection is the many side; both take this id in their key column.
            if (partner instanceof DataSupport && !isManyToOne(getClass(), field)) {
                link(db, (DataSupport) partner);
            } else if (partner instanceof Collection) {
                for (Object element : (Collection<?>) partner) {
                    if (element instanceof DataSupport) {
                        link(db, (DataSupport) element);
                    }
                }
            }
        }
        return true;
    }

    /** Writes this model's id into a saved partner's key for it. */
    private void link(SQLiteDatabase db, DataSupport partner) {
        // Unsaved partners are skipped, not saved in cascade, and get no key until this model is
        // saved again after them.
        if (partner.isSaved()) {
            ContentValues key = new ContentValues();
            key.put(key(getClass()), baseObjId);
            db.update(table(partner.getClass()), key, "id = ?", new String[]{String.valueOf(partner.baseObjId)});
        }
    }

    public synchronized int update(long id) {
        // A model with only mac = "A" set updates just the mac column of row id.
        ContentValues values = values(this, true);
        // With every field at its default nothing is written and 0 comes back without touching the
        // database.
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized int updateAll(String... conditions) {
        ContentValues values = values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(table(getClass()), values, clause(conditions), args(conditions));
    }

    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        // Resetting baseObjId afterwards makes a later save() insert a fresh row.
        int rows = LitePal.getDatabase().delete(table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String limit) {
        List<T> models = new ArrayList<>();
        // Rows come back in id order; limit is a number string, or null for no limit.
        try (Cursor cursor = LitePal.getDatabase().query(table(modelClass), null, clause(conditions), args(conditions),
                null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; otherwise the reflective failure is
                // rethrown as IllegalStateException.
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : fields(modelClass)) {
                    int column = cursor.getColumnIndex(field.getName().toLowerCase());
                    // Fields without a same-named column, such as model and List fields, and NULL
                    // columns keep the constructor's values, so relations are never loaded.
                    if (column >= 0 && !cursor.isNull(column)) {
                        field.set(model, read(cursor, column, field.getType()));
                    }
                }
                ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                ((DataSupport) model).setId(((DataSupport) model).baseObjId);
                // By this point baseObjId and any id field hold the row's id, so save(), update
                // and delete() on the result target this row.
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    /** CREATE TABLE statements for the mapped classes, with the keys their relations need. */
    public static List<String> createTables(List<Class<? extends DataSupport>> classes) {
        // Pass one gives each class an autoincrement id plus one column per mapped field; pass two
        // adds the relation keys.
        List<List<String>> columns = new ArrayList<>();
        for (Class<?> cls : classes) {
            List<String> own = new ArrayList<>();
            own.add("id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(cls)) {
                String type = sqlType(field.getType());
                if (type != null && !field.getName().equalsIgnoreCase("id")) {
                    own.add(field.getName().toLowerCase() + " " + type);
                }
            }
            columns.add(own);
        }
        for (Class<?> cls : classes) {
            for (Field field : fields(cls)) {
                // other is the partner model of a single model field or of a List of models;
                // fields naming an unlisted class add nothing.
                Class<?> other = DataSupport.class.isAssignableFrom(field.getType()) ? field.getType() : element(field);
                if (other == null || !classes.contains(other)) {
                    continue;
                }
                // If PhoneInfo, StatisticalModel and UploadData are all listed:
                // StatisticalModel.phoneInfo is one-to-one and puts statisticalmodel_id in
                // phoneinfo, StatisticalModel.uploadData puts statisticalmodel_id in uploaddata,
                // and UploadData.statisticalModel, many-to-one because StatisticalModel holds a
                // List of UploadData, asks for the same uploaddata key.
                boolean keyHere = other == field.getType() && isManyToOne(cls, field);
                int table = classes.indexOf(keyHere ? cls : other);
                String key = key(keyHere ? other : cls) + " INTEGER";
                // The exact string check drops that second request, so each key column is declared
                // once.
                if (!columns.get(table).contains(key)) {
                    columns.get(table).add(key);
                }
            }
        }
        List<String> sql = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            sql.add("CREATE TABLE " + table(classes.get(i)) + " (" + String.join(", ", columns.get(i)) + ")");
        }
        return sql;
    }

    private static boolean isManyToOne(Class<?> cls, Field field) {
        // True when the partner type declares a collection whose element is exactly cls, e.g. for
        // UploadData.statisticalModel, since StatisticalModel has List<UploadData>.
        for (Field back : fields(field.getType())) {
            if (element(back) == cls) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> element(Field field) {
        // Only a parameterized Collection counts: a raw List or a wildcard such as List<? extends
        // UploadData> yields null and forms no relation.
        if (Collection.class.isAssignableFrom(field.getType()) && field.getGenericType() instanceof ParameterizedType) {
            Object type = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            if (type instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) type)) {
                return (Class<?>) type;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static and transient fields are not persisted; making the rest accessible lets
                // get() and field.set reach private fields.
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static ContentValues values(Object model, boolean changedOnly) {
        ContentValues values = new ContentValues();
        for (Field field : fields(model.getClass())) {
            Object value = get(field, model);
            if (sqlType(field.getType()) == null || field.getName().equalsIgnoreCase("id")) {
                continue;
            }
            if (changedOnly && (value == null || value.equals(0) || value.equals(0L) || value.equals(false)
                    || value.equals(0f) || value.equals(0d))) {
                continue;
            }
            String column = field.getName().toLowerCase();
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 or 0, which read() turns back with != 0; floats widen
                // to double and other numbers to long, e.g. 7 becomes 7L.
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        // Only these types get a column; byte, char, Short, models and collections get none and
        // are never stored.
        if (type == int.class || type == long.class || type == boolean.class || type == Integer.class
                || type == Long.class || type == Boolean.class || type == short.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int column, Class<?> type) {
        if (type == String.class) return cursor.getString(column);
        if (type == int.class || type == Integer.class) return cursor.getInt(column);
        if (type == long.class || type == Long.class) return cursor.getLong(column);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(column) != 0;
        if (type == short.class) return cursor.getShort(column);
        if (type == double.class || type == Double.class) return cursor.getDouble(column);
        return cursor.getFloat(column);
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the model's own id field, where it declares one. */
    private void setId(long id) {
        for (Field field : fields(getClass())) {
            if (field.getName().equals("id")) {
                try {
                    // An int id field gets the id narrowed to int; any other id field receives it
                    // as a Long.
                    field.set(this, field.getType() == int.class ? (Object) (int) id : (Object) id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    private static String key(Class<?> cls) {
        return table(cls) + "_id";
    }

    private static String clause(String[] conditions) {
        // conditions[0] is the clause, e.g. {"mac = ? and model = ?", "A", "B"} gives that clause
        // with args {"A", "B"}; a lone clause runs without args.
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
