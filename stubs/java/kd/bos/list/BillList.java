// Host stand-in: the grid of a list, with the rows selected in it.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import stubs.host.View;

public class BillList extends Control {

    public BillList(String key, View view) {
        super(key, view);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection(view.selected.toArray());
    }
}
