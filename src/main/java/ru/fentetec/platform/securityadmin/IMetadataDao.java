package ru.fentetec.platform.securityadmin;

import java.sql.Connection;

/**
 * Доступ к метаданным для визуальных компонент UAdm.
 */
public interface IMetadataDao {

    /**
     * Lookups run over the connection set here; MetadataDao stores it and uses it for every query.
     */
    void setConnection(Connection connection);

    /**
     * Возвращает значение настройки.
     */
    String getSetting(String name);

    /**
     * Возвращает либо объект метаданных, либо null, если объекта в метаданных нет.
     * @throws SecadminException
     */
    IMetaObject getClass(String classId) throws SecadminException;

    /**
     * Возвращает либо объект метаданных, либо null, если объекта в метаданных нет.
     * @throws SecadminException
     */
    IMetaObject getMethod(String classId, String shortname) throws SecadminException;

    /**
     * Возвращает либо объект метаданных, либо null, если объекта в метаданных нет.
     * @throws SecadminException
     */
    IMetaObject getCriteria(String shortname) throws SecadminException;

    /**
     * Возвращает либо объект метаданных, либо null, если объекта в метаданных нет.
     * @throws SecadminException
     */
    IMetaObject getTransition(String classId, String shortname) throws SecadminException;
}
