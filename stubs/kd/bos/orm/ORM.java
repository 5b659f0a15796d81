// Stand-in for the platform's ORM over H2: entity hspp_x is table T_HSPP_X, property "x" or "x.id" is column x.
package kd.bos.orm;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

/**
 * Builds SQL from entity and property names and runs it through DB on the one shared connection,
 * turning each filter into a WHERE condition, each insert into one INSERT per object, and each
 * query row into a DynamicObject keyed by the selected names.
 */
public class ORM {
    // Seeded from the clock, so ids stay unique across runs.
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    public static ORM create() {
        return new ORM();
    }

    public static String column(String property) {
        return property.endsWith(".id") ? property.substring(0, property.length() - 3) : property;
    }

    public long genLongId(String entityName) {
        return NEXT_ID.incrementAndGet();
    }

    // Inserts each object, giving a new id to one that has none.
    public void save(String entityName, DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            object.putIfAbsent("id", genLongId(entityName));
            StringJoiner columns = new StringJoiner(",");
            object.keySet().forEach(name -> columns.add(column(name)));
            String sql = "INSERT INTO " + table(entityName) + " (" + columns + ") VALUES ("
                    + String.join(",", Collections.nCopies(object.size(), "?")) + ")";
            DB.run(sql, new ArrayList<>(object.values()), statement -> statement.executeUpdate());
        }
    }

    // One object a row, each value under the name it was selected by.
    public DynamicObject[] query(String entityName, String selectFields, QFilter[] filters) {
        String[] names = selectFields.trim().split("\\s*,\\s*");
        StringJoiner columns = new StringJoiner(",");
        for (String name : names) {
            columns.add(column(name));
        }
        List<Object> params = new ArrayList<>();
        String sql = "SELECT " + columns + " FROM " + table(entityName) + where(filters, params);
        return DB.run(sql, params, statement -> {
            List<DynamicObject> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    DynamicObject row = new DynamicObject();
                    for (int i = 0; i < names.length; i++) {
                        row.set(names[i], resultSet.getObject(i + 1));
                    }
                    rows.add(row);
                }
            }
            return rows.toArray(new DynamicObject[0]);
        });
    }

    public void delete(String entityName, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        DB.run("DELETE FROM " + table(entityName) + where(filters, params), params, statement -> statement.executeUpdate());
    }

    private static String table(String entityName) {
        return "T_" + entityName.toUpperCase();
    }

    private static String where(QFilter[] filters, List<Object> params) {
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        for (QFilter filter : filters) {
            where.add(filter.toSql(params));
        }
        return where.toString();
    }
}
