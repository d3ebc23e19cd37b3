// Stand-in for the host's entity type: its name and DB route key.
package kd.bos.dataentity.entity;

public class DynamicObjectType {

    private final String name;
    private final String dbRouteKey;

    public DynamicObjectType(String name, String dbRouteKey) {
        this.name = name;
        this.dbRouteKey = dbRouteKey;
    }

    public String getName() {
        return name;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }
}
