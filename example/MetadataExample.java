/*
 * Connects over JDBC with the URL and user given as the first two arguments and hands the
 * connection to a MetadataDao. It then prints what the DAO's lookups return for a class, a method,
 * a criteria, a transition, an unknown class name and a setting. The connection must be set on the
 * DAO before any lookup, and the try-with-resources closes it after the last print.
 */
import java.sql.Connection;
import java.sql.DriverManager;

import ru.fentetec.platform.securityadmin.IMetaObject;
import ru.fentetec.platform.securityadmin.MetadataDao;

/**
 * Пример библиотеки securityadmin: поиск объектов метаданных через MetadataDao.
 * Аргументы: строка соединения JDBC (по умолчанию локальный сервер, схема demo), пользователь.
 */
public class MetadataExample {

    public static void main(String[] args) throws Exception {
        // Without arguments, a local server with the schema demo is used.
        String url = args.length > 0 ? args[0] : "jdbc:postgresql://localhost:5432/test?currentSchema=demo";
        String user = args.length > 1 ? args[1] : "postgres";
        try (Connection connection = DriverManager.getConnection(url, user, "")) {
            MetadataDao dao = new MetadataDao();
            dao.setConnection(connection);
            print("class ACC", dao.getClass("ACC"));
            print("method ACC.OPEN", dao.getMethod("ACC", "OPEN"));
            print("criteria ACC_ALL", dao.getCriteria("ACC_ALL"));
            print("transition ACC.CLOSE", dao.getTransition("ACC", "CLOSE"));
            print("class NOPE", dao.getClass("NOPE"));
            System.out.println("setting: \"" + dao.getSetting("any") + "\"");
        }
    }

    /**
     * Writes one line per lookup: the label, then either null or the object's id, class id, short
     * name, full name and type.
     */
    private static void print(String what, IMetaObject object) {
        System.out.println(what + ": " + (object == null ? "null"
                : "id=" + object.getId() + ", classId=" + object.getClassId() + ", shortname=" + object.getShortname()
                        + ", fullname=" + object.getFullname() + ", type=" + object.getType()));
    }
}
