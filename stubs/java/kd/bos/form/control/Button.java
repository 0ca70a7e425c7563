// Host stand-in: a button; a click reaches its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import stubs.host.View;

public class Button extends Control {

    private final List<ClickListener> listeners = new ArrayList<>();

    public Button(String key, View view) {
        super(key, view);
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    public void fireClick() {
        for (ClickListener listener : listeners) {
            listener.click(new EventObject(this));
        }
    }
}
