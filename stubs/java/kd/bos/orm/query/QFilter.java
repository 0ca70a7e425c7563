// Host stand-in: a query condition; and/or add to this filter itself and return it.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private String[] ftProperties;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Any of the values, anywhere in any of the properties. */
    public static QFilter ftlike(String[] values, String[] properties) {
        QFilter filter = new QFilter(null, "ftlike", values);
        filter.ftProperties = properties;
        return filter;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"OR", filter});
        return this;
    }

    /** SQL with ? parameters; column maps a property to its column. */
    public String toSql(Function<String, String> column, List<Object> params) {
        String sql;
        if (ftProperties != null) {
            List<String> likes = new ArrayList<>();
            for (String p : ftProperties) {
                for (String v : (String[]) value) {
                    likes.add(column.apply(p) + " LIKE ?");
                    params.add("%" + v + "%");
                }
            }
            sql = String.join(" OR ", likes);
        } else if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            List<String> marks = new ArrayList<>();
            for (Object v : values) {
                marks.add("?");
                params.add(v);
            }
            sql = marks.isEmpty() ? "1=0" : column.apply(property) + " IN (" + String.join(",", marks) + ")";
        } else {
            sql = column.apply(property) + " " + cp + " ?";
            params.add(value);
        }
        sql = "(" + sql + ")";
        for (Object[] nest : nests) {
            sql = "(" + sql + " " + nest[0] + " " + ((QFilter) nest[1]).toSql(column, params) + ")";
        }
        return sql;
    }
}
