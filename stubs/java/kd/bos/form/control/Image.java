// Host stand-in: an image control.
package kd.bos.form.control;

import stubs.host.View;

public class Image extends Control {

    public Image(String key, View view) {
        super(key, view);
    }

    public void setUrl(String url) {
        view.line("image " + key + " " + url);
    }
}
