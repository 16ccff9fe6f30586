package ru.fentetec.platform.securityadmin;

/**
 * Интерфейс библиотеки Secadmin.
 */
public interface ISecadmin {

    /** Устанавливает текущего пользователя.*/
    void setCurrentuser(String currentuser);

    /** Установка интерфейса IUadmDao */
    void setUadmDao(IUadmDao uadmDao);

    /** Возвращение интерфейса IUadmDao */
    IUadmDao getUadmDao();

    /** Установка интерфейса IMetadataDao */
    void setMetadataDao(IMetadataDao metadataDao);

    /** Возвращение интерфейса IMetadataDao */
    IMetadataDao getMetadataDao();

    /**
     * Добавляет в пользователей новую группу.
     * @see IUadmDao#createUser(String userName, String fullName, SubjectType type, String osDomain, String osUser)
     */
    void createGroup(String userName, String fullName) throws SecadminException;

    /**
     * Изменяет полное наименование группы
     */
    void editGroup(String groupName, String fullName) throws SecadminException;

    /**
     * Добавляет или корректирует право на класс.
     */
    void setClassRights(String userName, String classId, String rights) throws SecadminException;

    /**
     * Добавляет или корректирует право на метод класса.
     */
    void setMethodRights(String userName, String classId, String methodShortname, String rights) throws SecadminException;

    /**
     * Добавляет или корректирует право на критерий доступа.
     */
    void setCriteriaRights(String userName, String criteriaShortname, String rights) throws SecadminException;

    /**
     * Добавляет или корректирует право на переход.
     */
    void setTransitionRights(String userName, String classId, String transitionShortname, String rights) throws SecadminException;

    /**
     * Добавляет в группу другую группу.
     */
    public void insertGroupToGroup(String groupName, String includedGroupName) throws SecadminException;

    /**
     * Добавляет в группу пользователя.
     */
    public void insertUserToGroup(String userName, String groupName, boolean isDefault) throws SecadminException;

    /**
     * Удаляет из группы пользователя.
     */
    public void deleteUserFromGroup(String userName, String groupName) throws SecadminException;

}
