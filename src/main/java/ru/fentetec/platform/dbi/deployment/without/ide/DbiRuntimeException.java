/*
 * Unchecked exception built either from a plain message or from a wrapped cause.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

/**
 * Ошибка выполнения DBI, прерывающая шаг развертывания
 */
public class DbiRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DbiRuntimeException(String message) {
        super(message);
    }

    /**
     * Reuses the cause's message, so a null cause fails here with NullPointerException.
     */
    public DbiRuntimeException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
