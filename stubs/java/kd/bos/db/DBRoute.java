// Host stand-in: a database route; every route leads to the one H2 database.
package kd.bos.db;

public class DBRoute {

    public static DBRoute of(String name) {
        return new DBRoute();
    }
}
