// Host stand-in: file names of attachments.
package kd.bos.util;

public class FileNameUtils {

    public static String getImageAttFileName(String tenantId, String accountId, String entity, Object pkId,
            String fileName) {
        return String.join("/", tenantId, accountId, entity, String.valueOf(pkId), fileName);
    }
}
