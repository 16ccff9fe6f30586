package ru.fentetec.platform.securityadmin;

import java.sql.Connection;
import java.util.Collection;

/** Интерфейс работы с uAdm.*/
public interface IUadmDao {

    /** Установка соединения с базой данных */
    void setConnection(Connection connection);

    /** Возвращает пользователя (No_User либо Usr_Shortname) */
    IUser getUser(String shortName) throws SecadminException;

    /** Возвращает группу(No_User либо Usr_Shortname) */
    IUser getGroup(String shortName) throws SecadminException;

    /** Возвращает список пользователей */
    Collection<IUser> getUsers() throws SecadminException;

    /** Возвращает список групп */
    Collection<IUser> getGroups() throws SecadminException;

    /**
     * Добавляет в пользователи нового пользователя либо группу.
     */
    void createUser(String usr_shortName, String usr_FullName, SubjectType subjectType, String User_Domain, String User_OsUser) throws SecadminException;

    /** Позволяет скорректировать значения четырех полей регистрационной записи пользователя */
    void editUser(String usr_shortName, String usr_FullName, String SEC_properties, String User_Domain) throws SecadminException;

    /** Возвращает домен пользователя (группы) */
    public String getUserDomain(String usr_shortName) throws SecadminException;

    /**Определяет у пользователя (группы) наличие прав на класс. */
    boolean hasClassRights(String userShortname, String classId) throws SecadminException;

    /** Добавляет новое право на класс */
    void addClassRights(String userShortname, String classId, String rights) throws SecadminException;

    /** Корректирует существующее право на класс */
    void updateClassRights(String userShortname, String classId, String rights) throws SecadminException;

    /** Определяет у пользователя (группы) наличие прав на метод. */
    boolean hasMethodRights(String userShortname, String classId, String methodShortname) throws SecadminException;

    /** Добавляет новое право на метод */
    void addMethodRights(String userShortname, String classId, String methodShortname) throws SecadminException;

    /**
     * Определяет у пользователя (группы) наличие прав на критерий доступа.
     */
    boolean hasCriteriaRights(String userShortname, String criteriaShortname, String rights, Boolean print) throws SecadminException;

    /**
     * Добавляет новое право на критерий доступа.
     */
    void addCriteriaRights(String userShortName, String criteriaShortname, String rights, Boolean print, Boolean edit, Boolean delete) throws SecadminException;

    /**
     * Корректирует существующее право на критерий доступа.
     */
    boolean updateCriteriaRights(String subjectShortname, String shortname, String rights, Boolean print, Boolean edit, Boolean delete) throws SecadminException;

    /** Определяет у пользователя (группы) наличие прав на переход. */
    boolean hasTransitionRights(String userShortName, String classId, String shortName) throws SecadminException;

    /** Добавляет пользователю (группе) право на переход */
    void addTransitionRights(String userShortName, String classId, String shortName) throws SecadminException;

    /** Добавляет-выравнивает права в SubjEqual */
    void addSubjEqual(String subjectShortname, String shortname) throws SecadminException;

    /** Корректирует выравнивание прав в SubjEqual */
    void updateSubjEqual(String subjectShortname, String shortname) throws SecadminException;

    /**Добавляет пользователя в группу.*/
    void insertUserToGroup(String userName, String groupName) throws SecadminException;

    /**Удаляет пользователя из группы.*/
    void deleteUserFromGroup(String userName, String groupName) throws SecadminException;

}
