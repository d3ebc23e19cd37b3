// Stand-in for the host's query service: an in-memory table per entity name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    /** Host side: stores a row in the entity's table. */
    public static void add(String entityName, DynamicObject row) {
        TABLES.computeIfAbsent(entityName, k -> new ArrayList<>()).add(row);
    }

    /** Returns the stored rows that match every filter; they hold the selected fields and more. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return TABLES.getOrDefault(entityName, new ArrayList<>()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
    }
}
