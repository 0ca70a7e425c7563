// Host stand-in runtime: the form definitions (forms.json), the open views and their lines, showing forms
// and the Save operation.
package stubs.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

public class Host {

    /** What every view showed, each line prefixed with its form id. */
    public static final List<String> LINES = new ArrayList<>();
    public static final List<View> VIEWS = new ArrayList<>();
    private static final JSONObject FORMS = JSON.parseObject(read("/forms.json"));

    private static String read(String resource) {
        try (InputStream in = Host.class.getResourceAsStream(resource);
             Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh host: new database, no views, no lines. */
    public static void reset() {
        LINES.clear();
        VIEWS.clear();
        Db.reset();
    }

    static JSONObject def(String formId) {
        JSONObject d = FORMS.getJSONObject(formId);
        return d == null ? new JSONObject() : d;
    }

    static List<String> strings(JSONObject d, String key) {
        JSONArray a = d.getJSONArray(key);
        return a == null ? new ArrayList<>() : a.toJavaList(String.class);
    }

    public static void line(String who, String text) {
        LINES.add(who + ": " + text);
    }

    /** The newest open view, not counting those shown inside another. */
    public static View current() {
        for (int i = VIEWS.size() - 1; i >= 0; i--) {
            View v = VIEWS.get(i);
            if (!v.closed && v.getFormShowParameter().getOpenStyle().getShowType() != ShowType.InContainer) {
                return v;
            }
        }
        return null;
    }

    /** Opens a form as the console does: a list form as a list, a bill new or with its record. */
    public static View open(String formId, Object pk, Map<String, String> params) {
        String kind = def(formId).getString("kind");
        FormShowParameter p;
        if ("list".equals(kind)) {
            p = list(formId);
        } else {
            p = "bill".equals(kind) ? new BillShowParameter() : new FormShowParameter();
            p.setFormId(formId);
            if (pk != null) {
                ((BillShowParameter) p).setPkId(pk);
            }
        }
        params.forEach(p::setCustomParam);
        return show(p, null);
    }

    public static ListShowParameter list(String billFormId) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(billFormId);
        return p;
    }

    public static View show(FormShowParameter p, View parent) {
        if (parent != null) {
            parent.line("show " + describe(p));
        }
        View v = new View(p, parent);
        VIEWS.add(v);
        v.open();
        return v;
    }

    private static String describe(FormShowParameter p) {
        StringBuilder s = new StringBuilder();
        if (p instanceof ListShowParameter) {
            s.append(((ListShowParameter) p).getBillFormId()).append(" list");
        } else {
            s.append(p.getFormId());
        }
        FormShowParameter.OpenStyle style = p.getOpenStyle();
        s.append(style.getShowType() == null ? "" : " " + style.getShowType());
        s.append(style.getTargetKey() == null ? "" : " in " + style.getTargetKey());
        if (p instanceof BillShowParameter && ((BillShowParameter) p).getPkId() != null) {
            s.append(" pk=").append(((BillShowParameter) p).getPkId());
        }
        s.append(p.getAppId() == null ? "" : " app=" + p.getAppId());
        s.append(p.getCustomParams().isEmpty() ? "" : " " + p.getCustomParams());
        if (p instanceof ListShowParameter && !((ListShowParameter) p).isMultiSelect()) {
            s.append(" single");
        }
        return s.toString();
    }

    /** The Save path: the operation's plugins share its option; what they leave is saved. */
    public static OperationResult save(String entity, String opKey, DynamicObject[] objects, OperateOption option,
            OperationResult result) {
        JSONObject ops = def(entity).getJSONObject("ops");
        Object op = ops == null ? null : ops.get(opKey);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        if (op instanceof JSONArray) {
            List<String> names = ((JSONArray) op).toJavaList(String.class);
            for (String cls : names.subList(1, names.size())) {
                AbstractOperationServicePlugIn p = View.create(cls);
                p.initialize(option, result);
                plugins.add(p);
            }
        }
        // Only onPreparePropertys and beginOperationTransaction reach the plugins here, whereas
        // the platform's Save operation also adds validators and raises its other transaction
        // events, such as afterExecuteOperationTransaction, none of which this stub calls.
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugins.forEach(p -> p.onPreparePropertys(prepare));
        BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(objects);
        plugins.forEach(p -> p.beginOperationTransaction(begin));
        for (DynamicObject o : begin.getDataEntities()) {
            Db.save(o);
            result.getSuccessPkIds().add(o.getPkValue());
        }
        return result;
    }
}
