// Host stand-in: a form's data model; stubs.host.Model implements it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entry);

    void batchCreateNewEntryRow(String entry, int count);

    DynamicObject getDataEntity();

    void setDataChanged(boolean changed);
}
