// Host stand-in: a custom (front-end) control; the data sent to it is shown as JSON.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import stubs.host.View;

public class CustomControl extends Control {

    public CustomControl(String key, View view) {
        super(key, view);
    }

    public void setData(Object data) {
        view.line("data " + key + " " + JSON.toJSONString(data));
    }
}
