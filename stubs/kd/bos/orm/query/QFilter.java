// Stand-in for the platform's QFilter: the "in" comparison of a property with a collection of values.
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.orm.ORM;

public class QFilter {
    private final String property;
    private final Collection<?> values;

    public QFilter(String property, String cp, Object value) {
        if (!"in".equals(cp)) {
            throw new UnsupportedOperationException(cp);
        }
        this.property = property;
        this.values = (Collection<?>) value;
    }

    // The condition as SQL, its values added to params; an empty collection matches no row.
    public String toSql(List<Object> params) {
        if (values.isEmpty()) {
            return "1=0";
        }
        params.addAll(values);
        return ORM.column(property) + " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }
}
