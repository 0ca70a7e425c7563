// Host stand-in: how bad a validation error is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
