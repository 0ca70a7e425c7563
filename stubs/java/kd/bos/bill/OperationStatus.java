// Host stand-in: the status a bill opens in.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW
}
