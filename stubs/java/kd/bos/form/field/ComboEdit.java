// Host stand-in: a combo field's editor.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;
import stubs.host.View;

public class ComboEdit extends Control {

    public ComboEdit(String key, View view) {
        super(key, view);
    }

    public void setComboItems(List<ComboItem> items) {
        view.line("combo " + key + " " + items);
    }

    public void setMustInput(boolean mustInput) {
        view.line("mustinput " + key + " " + mustInput);
    }
}
