// Host stand-in: a list's view.
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    void refresh();
}
