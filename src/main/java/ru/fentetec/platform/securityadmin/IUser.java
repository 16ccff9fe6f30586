package ru.fentetec.platform.securityadmin;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Отображает запись из UAdm, описывающую одного пользователя (группу).
 *
 * Используется как возвращаемое значение в методах чтения в UAdm.
 *
 * @see IUadmDao#getUser(String shortName)
 *
 */
public interface IUser {
    /**
     * Краткое наименование пользователя (используется в поле USR_Shortname).
     */
    String getShortName();

    /**
     * Полное наименование пользователя (используется в поле USR_Fullname)
     */
    String getFullName();

    /**
     * Тип (пользователь или группа).
     */
    SubjectType getType();

    /**
     * Возвращает дату создания.
     */
    Date getCreated();

    /**
     * Краткое наименование пользователя (используется поле как USR_UserCreated)
     */
    String getUserCreated();

    /**
     * Краткое наименование пользователя (используется поле как USR_UserLocked)
     */
    String getUserLocked();

    /**
     * Свойство (используется поле как SEC_properties)
     */
    String getProperties();

    /**
     * Дата блокировки пользователя или группы (используется поле как USR_DateLock)
     */
    Date getDateLock();

    /**
     * Дата разблокировки пользователя или группы (используется поле как USR_DateUnlock)
     */
    Date getDateUnlock();

    /**
     * Возвращает Domain
     */
    String getOsDomain();

    /**
     * Возвращает OsUser
     */
    String getOsUser();

    /**
     * Идентификатор пользователя
     */
    BigDecimal getUserId();

    /**
     * Состояние блокировки
     */
    UserLockStatus getUserLockStatus();

}
