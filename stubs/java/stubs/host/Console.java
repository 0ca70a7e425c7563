// Host stand-in runtime: the console that starts the host and drives its forms from standard input.
package stubs.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Console {

    static final String HELP = String.join("\n",
            "open FORM [PK] [key=value...]   open a form, or a bill (new, or record PK); key=value: custom params",
            "list ENTITY                     open an entity's list",
            "set FIELD VALUE [ROW]           type a value into a field",
            "click KEY                       click a button",
            "item KEY                        click a toolbar item (then its operation)",
            "op KEY                          run an operation",
            "custom KEY EVENT [ARGS]         an event from a custom control",
            "select N...                     select list rows (pk) or entry rows (index)",
            "show                            print the current form's data, or a list's rows",
            "close                           close the current form");

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Host.reset();
        out.println("aicc host console, deployment " + System.getProperty("aicc.deploymethod", "PRIVATE_CLOUND")
                + "; help lists the commands");
        for (String line; (line = in.readLine()) != null; ) {
            exec(line, out);
        }
    }

    /** Runs one command and prints the lines the views showed meanwhile. */
    public static void exec(String line, PrintStream out) {
        int from = Host.LINES.size();
        try {
            run(line.trim(), out);
        } catch (RuntimeException e) {
            out.println("! " + e.getMessage());
        }
        Host.LINES.subList(from, Host.LINES.size()).forEach(out::println);
    }

    private static void run(String line, PrintStream out) {
        String[] w = line.split("\\s+");
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        if ("help".equals(w[0])) {
            out.println(HELP);
            return;
        }
        if ("open".equals(w[0]) || "list".equals(w[0])) {
            if (Host.def(w[1]).isEmpty()) {
                throw new IllegalArgumentException("no form " + w[1]);
            }
            Object pk = null;
            Map<String, String> params = new LinkedHashMap<>();
            for (String arg : Arrays.copyOfRange(w, 2, w.length)) {
                if (arg.contains("=")) {
                    params.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                } else {
                    pk = Long.valueOf(arg);
                }
            }
            View v = "list".equals(w[0]) ? Host.show(Host.list(w[1]), null) : Host.open(w[1], pk, params);
            out.println("opened " + v.id);
            return;
        }
        View v = Host.current();
        if (v == null) {
            throw new IllegalStateException("no open form");
        }
        switch (w[0]) {
            case "set":
                boolean row = w.length > 3 && w[w.length - 1].matches("\\d+");
                String value = String.join(" ", Arrays.copyOfRange(w, 2, row ? w.length - 1 : w.length));
                v.postBack(w[1], value, row ? Integer.parseInt(w[w.length - 1]) : -1);
                break;
            case "click":
                v.click(w[1]);
                break;
            case "item":
                v.itemClick(w[1]);
                break;
            case "op":
                v.invokeOperation(w[1]);
                break;
            case "custom":
                String[] c = line.split("\\s+", 4);
                v.custom(c[1], c[2], c.length > 3 ? c[3] : null);
                break;
            case "select":
                v.select(Arrays.copyOfRange(w, 1, w.length));
                break;
            case "show":
                v.show(out);
                break;
            case "close":
                v.close();
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0] + "; help lists the commands");
        }
    }
}
