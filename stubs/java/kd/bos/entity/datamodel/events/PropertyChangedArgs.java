// Host stand-in: a field's value changed.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PropertyChangedArgs extends EventObject {

    private final Property property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(Object source, String name, Object newValue) {
        super(source);
        this.property = new Property(name);
        // One change, new value only; the platform's ChangeData also gives row index and old
        // value.
        this.changeSet = new ChangeData[]{new ChangeData(newValue)};
    }

    public Property getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    public static class Property {
        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class ChangeData {
        private final Object newValue;

        ChangeData(Object newValue) {
            this.newValue = newValue;
        }

        public Object getNewValue() {
            return newValue;
        }
    }
}
