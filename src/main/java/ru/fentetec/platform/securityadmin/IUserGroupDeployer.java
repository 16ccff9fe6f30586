package ru.fentetec.platform.securityadmin;

import java.sql.Connection;

import ru.fentetec.platform.core.model.MetaUsergroup;

/**
 * Внедрение пользователей (ролей) и их групп в UAdm.
 *
 * Реализация данного интерфейса обязана обеспечить приведение в соответствие между учетными записями в СУБД и метаданными.
 *
 */
public interface IUserGroupDeployer {

    /**
     * Takes one connection for metadata, another for UAdm, and the current user; the deploy
     * methods depend on what is given here.
     */
    void configure(Connection metadataConnection, Connection uadmConnection, String currentUser);

    /**
     * Обеспечивает наличие пользователя или функциональной группы в UAdm.
     */
    void deployGroup(MetaUsergroup group) throws SecadminException;

    /**
     * Обеспечивает в соответствие группы-подгруппы в UAdm для указанной группы.
     */
    void deploySubGroups(MetaUsergroup baseGroup) throws SecadminException;
}
