/*
 * Plain holder of a view's class id, name and url, fixed at construction, plus its DDL text, which
 * is set afterwards and is null until then.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

/**
 * DDL представления (файл .sql архива) класса; папка файла - идентификатор класса
 */
public class ClassViewDdl {

    private final String classId;
    private final String name;
    private final String url;
    private String ddl;

    public ClassViewDdl(String classId, String name, String url) {
        this.classId = classId;
        this.name = name;
        this.url = url;
    }

    public String getClassId() {
        return classId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDdl() {
        return ddl;
    }

    /**
     * The only value that can change after construction.
     */
    public void setDdl(String ddl) {
        this.ddl = ddl;
    }
}
