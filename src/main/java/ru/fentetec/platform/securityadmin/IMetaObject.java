package ru.fentetec.platform.securityadmin;

/**
 * Объект метаданных.
 *
 * Возвращается на основе записей таблиц Classes, Methods, Criteria и Transitions.
 *
 * @see IMetadataDao#getClass(String classId)
 * @see IMetadataDao#getMethod(String classId, String shortname)
 * @see IMetadataDao#getCriteria(String shortname)
 * @see IMetadataDao#getTransition(String classId, String shortname)
 */
public interface IMetaObject {

    /**
     * Краткое наименование объекта.
     */
    String getShortname();

    /**
     * Полное наименование объекта.
     */
    String getFullname();

    /**
     * Идентификатор объекта. Возвращает null для объектов типа класс.
     */
    String getId();

    /**
     * Флаги, характеризующие тип объекта.
     */
    String getType();

    /**
     * Идентификатор класса. Возвращает null для объектов типа класс, т.к. эти объекты не принадлежат другому классу.
     */
    String getClassId();
}
