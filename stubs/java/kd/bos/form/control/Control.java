// Host stand-in: a control of a form; what it shows goes to its view's lines.
package kd.bos.form.control;

import stubs.host.View;

public class Control {

    protected final String key;
    protected final View view;

    public Control(String key, View view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }
}
