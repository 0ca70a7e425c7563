// Host stand-in runtime: the host's data on H2 in memory, loaded with schema.sql and data.sql.
package stubs.host;

import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class Db {

    /** entity -> pk -> data read through loadSingleFromCache; DataEntityCacheManager clears it. */
    public static final Map<String, Map<Object, DynamicObject>> CACHE = new ConcurrentHashMap<>();

    private static final String URL = "jdbc:h2:mem:aicc;DB_CLOSE_DELAY=-1";
    private static final Map<String, MainEntityType> ENTITIES = new HashMap<>();
    private static final ThreadLocal<Connection> BOUND = new ThreadLocal<>();
    private static final AtomicLong IDS = new AtomicLong(1000000);
    private static Connection main;

    /** A fresh database: the schema and the preset data. */
    public static synchronized void reset() {
        try {
            if (main == null) {
                main = DriverManager.getConnection(URL);
            }
            try (Statement st = main.createStatement()) {
                st.execute("DROP ALL OBJECTS");
                st.execute("RUNSCRIPT FROM 'classpath:/schema.sql' CHARSET 'UTF-8'");
                st.execute("RUNSCRIPT FROM 'classpath:/data.sql' CHARSET 'UTF-8'");
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        ENTITIES.clear();
        CACHE.clear();
    }

    static synchronized Connection conn() {
        Connection c = BOUND.get();
        if (c != null) {
            return c;
        }
        if (main == null) {
            reset();
        }
        return main;
    }

    public static Connection bound() {
        return BOUND.get();
    }

    public static Connection bind(Connection c) {
        if (c == null) {
            BOUND.remove();
        } else {
            BOUND.set(c);
        }
        return c;
    }

    /** A new connection in a transaction of its own. */
    public static Connection open() {
        try {
            conn();
            Connection c = DriverManager.getConnection(URL);
            c.setAutoCommit(false);
            return c;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long genId() {
        return IDS.incrementAndGet();
    }

    public static <T> T query(String sql, Object[] params, DB.ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, Arrays.asList(params)); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int update(String sql, List<Object> params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = conn().prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            Object p = params.get(i);
            ps.setObject(i + 1, p instanceof Date ? new Timestamp(((Date) p).getTime()) : p);
        }
        return ps;
    }

    public static synchronized MainEntityType entity(String name) {
        MainEntityType e = ENTITIES.get(name);
        if (e != null) {
            return e;
        }
        try {
            DatabaseMetaData md = conn().getMetaData();
            boolean exists;
            try (ResultSet rs = md.getTables(null, null, ("t_" + name).toUpperCase(), null)) {
                exists = rs.next();
            }
            e = new MainEntityType(name, exists ? "t_" + name : null);
            Entity main = e;
            if (exists) {
                columns(md, main, Collections.emptyMap());
                JSONObject entries = Host.def(name).getJSONObject("entries");
                for (String key : entries == null ? Collections.<String>emptySet() : entries.keySet()) {
                    JSONObject d = entries.getJSONObject(key);
                    Entity row = new Entity(key, d.getString("table"));
                    row.parentColumn = d.getString("parent");
                    JSONObject rename = d.getJSONObject("rename");
                    columns(md, row, rename == null ? Collections.emptyMap() : rename);
                    main.entries.put(key, row);
                }
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
        ENTITIES.put(name, e);
        return e;
    }

    private static void columns(DatabaseMetaData md, Entity e, Map<String, Object> rename) throws SQLException {
        Map<String, String> fks = new HashMap<>();
        try (ResultSet rs = md.getImportedKeys(null, null, e.table.toUpperCase())) {
            while (rs.next()) {
                fks.put(rs.getString("FKCOLUMN_NAME").toLowerCase(), rs.getString("PKTABLE_NAME").toLowerCase());
            }
        }
        try (ResultSet rs = md.getColumns(null, null, e.table.toUpperCase(), null)) {
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME").toLowerCase();
                String prop = String.valueOf(rename.getOrDefault(column, column.substring(1)));
                String ref = fks.get(column);
                if (ref != null) {
                    prop = prop.substring(0, prop.length() - 2);
                    e.refs.put(prop, ref.substring(2));
                    prop += "_id";
                }
                String dflt = rs.getString("COLUMN_DEF");
                e.fields.put(prop, new Entity.Field(column, javaType(rs.getInt("DATA_TYPE")),
                        dflt == null ? null : dflt.replace("'", "")));
            }
        }
    }

    private static Class<?> javaType(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER:
                return Integer.class;
            case Types.BIGINT:
                return Long.class;
            case Types.BOOLEAN:
                return Boolean.class;
            case Types.TIMESTAMP:
                return Date.class;
            default:
                return String.class;
        }
    }

    public static List<DynamicObject> load(String name, QFilter[] filters, String orderBy) {
        Entity e = entity(name);
        List<DynamicObject> list = new ArrayList<>();
        if (e.table == null) {
            return list;
        }
        List<Object> params = new ArrayList<>();
        String order = "fid";
        if (orderBy != null) {
            List<String> parts = new ArrayList<>();
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                parts.add(e.column(words[0]) + (words.length > 1 ? " " + words[1] : ""));
            }
            order = String.join(",", parts);
        }
        list = rows(e, "SELECT * FROM " + e.table + where(e, filters, params) + " ORDER BY " + order, params);
        for (DynamicObject o : list) {
            for (Map.Entry<String, Entity> entry : e.entries.entrySet()) {
                Entity row = entry.getValue();
                ((DynamicObjectCollection) o.get(entry.getKey())).addAll(rows(row, "SELECT * FROM " + row.table
                        + " WHERE " + row.parentColumn + " = ? ORDER BY fid", Collections.singletonList(o.getPkValue())));
            }
        }
        return list;
    }

    private static List<DynamicObject> rows(Entity e, String sql, List<Object> params) {
        List<DynamicObject> list = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                DynamicObject o = new DynamicObject(e);
                for (Map.Entry<String, Entity.Field> f : e.fields.entrySet()) {
                    o.set(f.getKey(), rs.getObject(f.getValue().column));
                }
                list.add(o);
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
        return list;
    }

    private static String where(Entity e, QFilter[] filters, List<Object> params) {
        List<String> parts = new ArrayList<>();
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                parts.add(f.toSql(e::column, params));
            }
        }
        return parts.isEmpty() ? "" : " WHERE " + String.join(" AND ", parts);
    }

    public static DynamicObject find(String name, Object id) {
        if (id == null || Long.parseLong(id.toString()) == 0L) {
            return null;
        }
        List<DynamicObject> list = load(name, new QFilter[]{new QFilter("id", "=", Long.valueOf(id.toString()))}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Upserts by id (a new id while 0), then the entry rows; rows no longer there are deleted. */
    public static void save(DynamicObject o) {
        Entity e = o.getDataEntityType();
        Object id = upsert(e, o, null, null);
        for (Map.Entry<String, Entity> entry : e.entries.entrySet()) {
            Entity row = entry.getValue();
            List<Object> keep = new ArrayList<>(Collections.singletonList(id));
            for (DynamicObject r : (DynamicObjectCollection) o.get(entry.getKey())) {
                keep.add(upsert(row, r, row.parentColumn, id));
            }
            update("DELETE FROM " + row.table + " WHERE " + row.parentColumn + " = ?"
                    + (keep.size() > 1 ? " AND fid NOT IN (" + marks(keep.size() - 1) + ")" : ""), keep);
        }
    }

    private static Object upsert(Entity e, DynamicObject o, String parentColumn, Object parentId) {
        Object id = o.getPkValue();
        if (id == null || ((Number) id).longValue() == 0L) {
            id = genId();
            o.set("id", id);
        }
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Entity.Field> f : e.fields.entrySet()) {
            columns.add(f.getValue().column);
            params.add(f.getValue().column.equals(parentColumn) ? parentId : o.get(f.getKey()));
        }
        update("MERGE INTO " + e.table + " (" + String.join(",", columns) + ") KEY (fid) VALUES ("
                + marks(columns.size()) + ")", params);
        return id;
    }

    private static String marks(int n) {
        return String.join(",", Collections.nCopies(n, "?"));
    }

    public static int delete(String name, QFilter[] filters) {
        Entity e = entity(name);
        List<Object> params = new ArrayList<>();
        return update("DELETE FROM " + e.table + where(e, filters, params), params);
    }
}
