// Host stand-in: the type of a main entity (a bill or base data), read from its table.
package kd.bos.entity;

import stubs.host.Entity;

public class MainEntityType extends Entity {

    public MainEntityType(String name, String table) {
        super(name, table);
    }
}
