// Host stand-in: the result of an operation: success pk ids and errors.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void addErrorInfo(ValidationErrorInfo error) {
        errors.add(error);
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errors;
    }
}
