// Host stand-in runtime: an open form or list: its plugins, controls, model and operations; what it shows
// becomes lines prefixed with its id. An exception out of a plugin event is shown as an error line.
package stubs.host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.New;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public class View implements IListView {

    public final String id;
    public final String formId;
    final boolean list;
    public final Model model;
    /** The pks selected in a list. */
    public final List<Object> selected = new ArrayList<>();
    boolean closed;
    private final FormShowParameter param;
    private final View parent;
    private final JSONObject def;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private Object returnData;

    View(FormShowParameter param, View parent) {
        this.param = param;
        this.parent = parent;
        list = param instanceof ListShowParameter;
        formId = list ? ((ListShowParameter) param).getBillFormId() : param.getFormId();
        JSONObject d = Host.def(formId);
        boolean listForm = "list".equals(d.getString("kind"));
        def = list && !listForm ? (d.containsKey("list") ? d.getJSONObject("list") : new JSONObject()) : d;
        id = list && !listForm ? formId + "_list" : formId;
        model = new Model(this, list ? new Entity(id, null) : Db.entity(formId));
        JSONObject cs = def.getJSONObject("controls");
        for (String key : cs == null ? new ArrayList<String>() : cs.keySet()) {
            controls.put(key, control(cs.getString(key), key));
        }
    }

    private Control control(String type, String key) {
        switch (type) {
            case "Button":
                return new Button(key, this);
            case "Image":
                return new Image(key, this);
            case "ComboEdit":
                return new ComboEdit(key, this);
            case "EntryGrid":
                return new EntryGrid(key, this);
            case "BillList":
                return new BillList(key, this);
            default:
                return new CustomControl(key, this);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T create(String cls) {
        try {
            return (T) Class.forName(cls).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** registerListener, afterCreateNewData (or the record of the pk), beforeBindData, afterBindData. */
    void open() {
        for (String cls : Host.strings(def, "plugins")) {
            AbstractFormPlugin p = create(cls);
            p.setView(this);
            plugins.add(p);
        }
        EventObject e = new EventObject(this);
        // The platform calls each plugin's initialize() after setView and before registerListener;
        // this stub never fires initialize.
        fire(p -> p.registerListener(e));
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        DynamicObject data = pk == null ? null : Db.find(formId, pk);
        if (data != null) {
            model.data = data;
        } else {
            fire(p -> p.afterCreateNewData(e));
        }
        model.changed = false;
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            guard(() -> event.accept(p));
        }
    }

    void guard(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException ex) {
            error(ex);
        }
    }

    private void error(RuntimeException ex) {
        if (!(ex instanceof KDBizException)) {
            ex.printStackTrace();
        }
        line("error " + (ex.getMessage() == null ? ex.toString() : ex.getMessage()));
    }

    public void line(String text) {
        Host.line(id, text);
    }

    // ---- what the user does

    public void postBack(String key, Object value, int row) {
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(this, key, value);
        fire(p -> p.beforeFieldPostBack(e));
        if (!e.isCancel()) {
            guard(() -> model.setValue(key, value, row));
        }
    }

    public void click(String key) {
        Control c = controls.get(key);
        if (c instanceof Button) {
            guard(((Button) c)::fireClick);
        }
    }

    public void itemClick(String key) {
        fire(p -> p.itemClick(new ItemClickEvent(this, key)));
        JSONObject items = def.getJSONObject("items");
        if (items != null && items.containsKey(key)) {
            invokeOperation(items.getString(key));
        }
    }

    public void custom(String key, String event, String args) {
        fire(p -> p.customEvent(new CustomEventArgs(this, key, event, args)));
    }

    /** List rows by pk, or entry rows by index. */
    public void select(String... keys) {
        selected.clear();
        int[] rows = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            if (list) {
                selected.add(Long.valueOf(keys[i]));
            } else {
                rows[i] = Integer.parseInt(keys[i]);
            }
        }
        if (!list) {
            grid().selectRows(rows);
        }
    }

    private EntryGrid grid() {
        return (EntryGrid) controls.values().stream().filter(c -> c instanceof EntryGrid).findFirst().orElse(null);
    }

    public void show(PrintStream out) {
        for (DynamicObject o : list ? Db.load(formId, null, null) : Arrays.asList(model.data)) {
            out.println(o);
        }
    }

    // ---- IFormView

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            line("visible " + key + " " + visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            line("enable " + key + " " + enable);
        }
    }

    @Override
    public void showMessage(String message) {
        line("message " + message);
    }

    @Override
    public void showTipNotification(String message) {
        line("tip " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        line("success " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        line("error " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        // The options are ignored here, and only the message is written as a line; the platform
        // uses MessageBoxOptions to choose which buttons the confirm dialog shows.
        line("confirm " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Host.show(parameter, this);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        line("return " + data);
    }

    @Override
    public void updateView(String key) {
        line("update " + key);
    }

    @Override
    public void updateView(String key, int row) {
        line("update " + key + " " + row);
    }

    @Override
    public void refresh() {
        line("refresh");
    }

    /** beforeDoOperation (a cancel or an exception stops it), the operation, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String key) {
        OperationResult result = new OperationResult();
        JSONObject ops = def.getJSONObject("ops");
        Object op = ops == null ? null : ops.get(key);
        if (op == null) {
            return fail(result, "no operation " + key);
        }
        String kind = op instanceof JSONArray ? ((JSONArray) op).getString(0) : op.toString();
        OperateOption option = OperateOption.create();
        FormOperate operate = operate(kind, key, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin p : plugins) {
            try {
                p.beforeDoOperation(before);
            } catch (RuntimeException ex) {
                error(ex);
                return fail(result, ex.getMessage());
            }
        }
        if (before.isCancel()) {
            if (before.getCancelMessage() != null) {
                line("cancel " + before.getCancelMessage());
            }
            return fail(result, "cancelled");
        }
        try {
            run(kind, key, option, result);
        } catch (RuntimeException ex) {
            error(ex);
            fail(result, ex.getMessage());
        }
        for (ValidationErrorInfo info : result.getAllErrorInfo()) {
            line("error " + info);
        }
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, result)));
        return result;
    }

    private static OperationResult fail(OperationResult result, String message) {
        result.addErrorInfo(new ValidationErrorInfo("", null, 0, 0, "", "", message, ErrorLevel.Error));
        return result;
    }

    private static FormOperate operate(String kind, String key, OperateOption option) {
        switch (kind) {
            case "Save":
                return new Save(key, option);
            case "Donothing":
                return new Donothing(key, option);
            case "New":
                return new New(key, option);
            case "NewEntry":
                return new NewEntry(key, option);
            case "DeleteEntry":
                return new DeleteEntry(key, option);
            default:
                return new FormOperate(key, option);
        }
    }

    private void run(String kind, String key, OperateOption option, OperationResult result) {
        switch (kind) {
            case "Save":
                Host.save(formId, key, new DynamicObject[]{model.data}, option, result);
                model.changed = false;
                break;
            case "New":
                BillShowParameter bill = new BillShowParameter();
                bill.setFormId(formId);
                bill.setStatus(OperationStatus.ADDNEW);
                bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                showForm(bill);
                break;
            case "NewEntry":
                model.batchCreateNewEntryRow(grid().getKey(), 1);
                break;
            case "DeleteEntry":
                DynamicObjectCollection rows = model.getEntryEntity(grid().getKey());
                int[] sel = grid().getSelectRows().clone();
                Arrays.sort(sel);
                for (int i = sel.length - 1; i >= 0; i--) {
                    if (sel[i] < rows.size()) {
                        rows.remove(sel[i]);
                    }
                }
                grid().selectRows(new int[0]);
                model.changed = true;
                break;
            case "audit":
            case "unaudit":
                String status = "audit".equals(kind) ? "C" : "A";
                for (Object pk : selected) {
                    // a row already in the target status fails, as the host refuses it
                    if (Db.update("UPDATE " + ((Entity) Db.entity(formId)).table + " SET fstatus = ? WHERE fid = ?"
                            + " AND COALESCE(fstatus, '') <> ?", Arrays.asList(status, pk, status)) == 1) {
                        result.getSuccessPkIds().add(pk);
                    } else {
                        result.addErrorInfo(new ValidationErrorInfo("", pk, 0, 0, kind, "", "数据状态不符，无法执行",
                                ErrorLevel.Error));
                    }
                }
                break;
            default:
        }
    }

    /** beforeClosed, the unsaved-changes report (data with a table), then the opener's closedCallBack. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        fire(p -> p.beforeClosed(new BeforeClosedEvent(this)));
        // In this stub the form always closes after this line. The platform instead asks the user
        // whether to discard the unsaved changes before it closes.
        if (model.changed && model.data.getDataEntityType().table != null) {
            line("unsaved changes");
        }
        closed = true;
        line("closed");
        if (param.getCloseCallBack() != null && parent != null) {
            parent.guard(() -> param.getCloseCallBack().getPlugin().closedCallBack(
                    new ClosedCallBackEvent(this, param.getCloseCallBack().getActionId(), returnData)));
        }
    }
}
