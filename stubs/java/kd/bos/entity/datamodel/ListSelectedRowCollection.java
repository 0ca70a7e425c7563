// Host stand-in: the selected rows of a list.
package kd.bos.entity.datamodel;

public class ListSelectedRowCollection {

    private final Object[] primaryKeyValues;

    public ListSelectedRowCollection(Object[] primaryKeyValues) {
        this.primaryKeyValues = primaryKeyValues;
    }

    public Object[] getPrimaryKeyValues() {
        return primaryKeyValues;
    }
}
