// Host stand-in: gives a log per class.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new Log(cls.getSimpleName());
    }
}
