/*
 * Parses date-time text in one fixed pattern.
 */
package kd.ai.aicc.plugin.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 按yyyy-MM-dd HH:mm:ss解析，格式不符抛ParseException
     */
    public static Date StrConvertToDate(String text) throws ParseException {
        // A new formatter is created per call because `SimpleDateFormat` is not safe to share
        // across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        return format.parse(text);
    }
}
