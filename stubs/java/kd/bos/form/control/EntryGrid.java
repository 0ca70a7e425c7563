// Host stand-in: the grid of an entry, with its selected rows.
package kd.bos.form.control;

import stubs.host.View;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public EntryGrid(String key, View view) {
        super(key, view);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows) {
        selectRows = rows;
    }
}
