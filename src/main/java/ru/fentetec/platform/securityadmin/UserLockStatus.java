package ru.fentetec.platform.securityadmin;

/** Состояние блокировки пользователя (группы). */
public enum UserLockStatus {
    UNLOCKED,
    LOCKED
}
