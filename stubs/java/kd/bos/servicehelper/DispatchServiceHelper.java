// Host stand-in: calls a service of another app; app gai is served by stubs.gai.
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {

    /**
     * Ignores cloudId and runs a local class, unlike the platform's app service call.
     */
    public static Object invokeBizService(String cloudId, String appId, String service, String method, Object... args) {
        try {
            Class<?> cls = Class.forName("stubs." + appId + "." + service);
            for (Method m : cls.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(cls.getDeclaredConstructor().newInstance(), args);
                }
            }
            throw new IllegalArgumentException("no method " + method + " in " + service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("service " + appId + "." + service + " failed: " + e, e);
        }
    }
}
