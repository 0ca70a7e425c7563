// Host stand-in: the resource manager; returns the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String app, Object... args) {
        return text;
    }
}
