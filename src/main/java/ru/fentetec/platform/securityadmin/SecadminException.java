package ru.fentetec.platform.securityadmin;

/**
 * Ошибка библиотеки Secadmin с кодом (100 - запись не найдена).
 */
public class SecadminException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Код ошибки */
    private final int code;

    public SecadminException(int code, String message) {
        super(message);
        this.code = code;
    }

    public SecadminException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** Проверяет, что у ошибки указанный код. */
    public boolean equalsTo(int code) {
        return this.code == code;
    }
}
