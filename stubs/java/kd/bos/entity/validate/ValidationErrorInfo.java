// Host stand-in: one error of an operation.
package kd.bos.entity.validate;

public class ValidationErrorInfo {

    private final Object pkValue;
    private final String errorCode;
    private final String message;

    public ValidationErrorInfo(String groupKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
            String title, String message, ErrorLevel level) {
        // Drops group key, indexes, title, level, which the platform keeps.
        this.pkValue = pkValue;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "[" + errorCode + "] " + message + (pkValue == null ? "" : " (" + pkValue + ")");
    }
}
