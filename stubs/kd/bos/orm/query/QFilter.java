// Stand-in for the host's query filter: "=" conditions on property paths.
package kd.bos.orm.query;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final Map<String, Object> conditions = new LinkedHashMap<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.put(property, value);
        return this;
    }

    /** True when every condition holds; a path such as entity.number follows a referenced record. */
    public boolean test(DynamicObject row) {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            Object value = row;
            for (String name : condition.getKey().split("\\.")) {
                value = value instanceof DynamicObject ? ((DynamicObject) value).get(name) : null;
            }
            if (!Objects.equals(value, condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
