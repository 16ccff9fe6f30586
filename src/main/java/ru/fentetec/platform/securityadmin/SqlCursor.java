package ru.fentetec.platform.securityadmin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Курсор запроса: prepare, setString, open, fetchExactlyOne, getString, close.
 * Ошибки SQL возвращаются как {@link SecadminException} с кодом ошибки СУБД.
 */
public class SqlCursor {

    /** Код ошибки: запрос не вернул ни одной записи */
    public static final int NO_DATA_FOUND = 100;

    /** Код ошибки: запрос вернул больше одной записи */
    public static final int TOO_MANY_ROWS = -1422;

    private final Connection connection;

    private PreparedStatement statement;

    private ResultSet resultSet;

    /** Значения выбранной записи */
    private String[] row;

    public SqlCursor(Connection connection) {
        this.connection = connection;
    }

    public void prepare(String sql) throws SecadminException {
        try {
            statement = connection.prepareStatement(sql);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    /** Устанавливает параметр запроса (с 1). */
    public void setString(int index, String value) throws SecadminException {
        try {
            statement.setString(index, value);
        } catch (SQLException e) {
            throw error(e);
        }
    }

    /**
     * Выполняет запрос.
     *
     * @param readOnly курсор только читает записи; иных курсоров библиотека не открывает
     */
    public void open(boolean readOnly) throws SecadminException {
        try {
            resultSet = statement.executeQuery();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    /** Выбирает единственную запись запроса: нет записи - код 100, больше одной - {@link #TOO_MANY_ROWS}. */
    public void fetchExactlyOne() throws SecadminException {
        try {
            if (!resultSet.next()) {
                throw new SecadminException(NO_DATA_FOUND, "No data found");
            }
            row = new String[resultSet.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = resultSet.getString(i + 1);
            }
            if (resultSet.next()) {
                throw new SecadminException(TOO_MANY_ROWS, "Exact fetch returns more than one row");
            }
        } catch (SQLException e) {
            throw error(e);
        }
    }

    /** Значение колонки выбранной записи (с 1). */
    public String getString(int index) {
        return row[index - 1];
    }

    public void close() throws SecadminException {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            throw error(e);
        }
    }

    private static SecadminException error(SQLException e) {
        return new SecadminException(e.getErrorCode(), e.getMessage(), e);
    }
}
