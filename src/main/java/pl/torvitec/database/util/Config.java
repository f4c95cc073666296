/*
 * Holds shared constants and static lookup tables for the database layer: list limits, a cache
 * lifetime, the mapping from Java field types to SQLite column types, the set of types handled as
 * simple values, and two per-database caches. Both caches are keyed by the configuration's
 * database name, so configurations that report the same name share one table map and one
 * create-query map.
 */
package pl.torvitec.database.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvitec.database.schema.Table;

public class Config {

    /**
     * In milliseconds: 1000 * 60 * 60 * 4 = 14,400,000, which is four hours.
     */
    public static final long CACHE_VALIDITY = 1000 * 60 * 60 * 4;

    public static final int CLOUD_LIST_LIMIT = 4;

    public static final int SQLITE_LIST_LIMIT = 8;

    public static enum SQLiteType {
        /**
         * Each name is padded with a space on both sides, so getName() gives " INTEGER " rather
         * than "INTEGER".
         */
        INTEGER(" INTEGER "), REAL(" REAL "), TEXT(" TEXT "), BLOB(" BLOB ");

        SQLiteType(String value) {
            this.name = value;
        }

        String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Database name to a map from model class to its Table, filled on demand by getTableCache.
     */
    private static Map<String, Map<Class, Table>> tableCache = new HashMap<String, Map<Class, Table>>();

    private static Map<String, Map<Class, List<String>>> createQueryCache = new HashMap<String, Map<Class, List<String>>>();

    /**
     * Booleans map to INTEGER like the whole-number types; a type with no entry here, such as
     * char, makes get() return null.
     */
    public static final Map<Class, SQLiteType> SQLITE_TYPE_MAP = new HashMap<Class, SQLiteType>();

    static {
        SQLITE_TYPE_MAP.put(short.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Short.class, SQLiteType.INTEGER);

        SQLITE_TYPE_MAP.put(byte.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Byte.class, SQLiteType.INTEGER);

        SQLITE_TYPE_MAP.put(int.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Integer.class, SQLiteType.INTEGER);

        SQLITE_TYPE_MAP.put(long.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Long.class, SQLiteType.INTEGER);

        SQLITE_TYPE_MAP.put(float.class, SQLiteType.REAL);
        SQLITE_TYPE_MAP.put(Float.class, SQLiteType.REAL);

        SQLITE_TYPE_MAP.put(double.class, SQLiteType.REAL);
        SQLITE_TYPE_MAP.put(Double.class, SQLiteType.REAL);

        SQLITE_TYPE_MAP.put(boolean.class, SQLiteType.INTEGER);
        SQLITE_TYPE_MAP.put(Boolean.class, SQLiteType.INTEGER);

        SQLITE_TYPE_MAP.put(String.class, SQLiteType.TEXT);

        SQLITE_TYPE_MAP.put(byte[].class, SQLiteType.BLOB);
    }

    /**
     * Unlike SQLITE_TYPE_MAP this also holds char and Character, so a type can be in this set and
     * still have no SQLite column type.
     */
    public static final Set<Class> PRIMITIVE_TYPE = new HashSet<Class>();

    static {
        PRIMITIVE_TYPE.add(Boolean.class);
        PRIMITIVE_TYPE.add(boolean.class);

        PRIMITIVE_TYPE.add(Character.class);
        PRIMITIVE_TYPE.add(char.class);

        PRIMITIVE_TYPE.add(Byte.class);
        PRIMITIVE_TYPE.add(byte.class);

        PRIMITIVE_TYPE.add(Short.class);
        PRIMITIVE_TYPE.add(short.class);

        PRIMITIVE_TYPE.add(Integer.class);
        PRIMITIVE_TYPE.add(int.class);

        PRIMITIVE_TYPE.add(Long.class);
        PRIMITIVE_TYPE.add(long.class);

        PRIMITIVE_TYPE.add(Float.class);
        PRIMITIVE_TYPE.add(float.class);

        PRIMITIVE_TYPE.add(Double.class);
        PRIMITIVE_TYPE.add(double.class);

        PRIMITIVE_TYPE.add(String.class);
        PRIMITIVE_TYPE.add(byte[].class);
    }

    public static Map<Class, Table> getTableCache(DatabaseConfiguration configuration) {
        Map<Class, Table> result;

        // On the first call for a name an empty map is created and stored, and every later call
        // with that name returns the same mutable map.
        if (tableCache.containsKey(configuration.getDatabaseName())) {
            result = tableCache.get(configuration.getDatabaseName());
        } else {
            result = new HashMap<Class, Table>();
            tableCache.put(configuration.getDatabaseName(), result);
        }

        return result;
    }

    public static Map<Class, List<String>> getCreateQueryCache(DatabaseConfiguration configuration) {
        Map<Class, List<String>> createQuery;

        if (createQueryCache.containsKey(configuration.getDatabaseName())) {
            createQuery = createQueryCache.get(configuration.getDatabaseName());
        } else {
            // LinkedHashMap keeps the classes in the order their create queries were first put in.
            createQuery = new LinkedHashMap<Class, List<String>>();
            createQueryCache.put(configuration.getDatabaseName(), createQuery);
        }

        return createQuery;
    }

}
