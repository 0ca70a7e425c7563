// Host stand-in runtime: a form's data model over one data entity. A key that is not a header field is
// an entry field at the entry's current row (row 0 while rows exist).
package stubs.host;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class Model implements IDataModel {

    public DynamicObject data;
    boolean changed;
    private final View view;

    Model(View view, Entity type) {
        this.view = view;
        this.data = new DynamicObject(type);
    }

    private DynamicObject target(String key, int row) {
        Entity type = data.getDataEntityType();
        if (type.fields.containsKey(key) || type.isRef(key)) {
            return data;
        }
        for (Map.Entry<String, Entity> entry : type.entries.entrySet()) {
            if (entry.getValue().fields.containsKey(key) || entry.getValue().isRef(key)) {
                DynamicObjectCollection rows = getEntryEntity(entry.getKey());
                int i = Math.max(row, 0);
                return i < rows.size() ? rows.get(i) : null;
            }
        }
        return data;
    }

    @Override
    public Object getValue(String key) {
        DynamicObject target = target(key, -1);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /** Converts to the field's type; a change fires propertyChanged and marks the data changed. */
    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject target = target(key, row);
        if (target == null) {
            return;
        }
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        boolean same = old instanceof DynamicObject && now instanceof DynamicObject
                ? Objects.equals(((DynamicObject) old).getPkValue(), ((DynamicObject) now).getPkValue())
                : Objects.equals(old, now);
        if (!same) {
            changed = true;
            view.fire(p -> p.propertyChanged(new PropertyChangedArgs(view, key, now)));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return (DynamicObjectCollection) data.get(entry);
    }

    @Override
    public void batchCreateNewEntryRow(String entry, int count) {
        for (int i = 0; i < count; i++) {
            getEntryEntity(entry).add(new DynamicObject(data.getDataEntityType().entries.get(entry)));
        }
        changed = true;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }
}
