package ru.fentetec.platform.securityadmin;

/** Тип субъекта UAdm: пользователь или группа. */
public enum SubjectType {
    USER,
    GROUP
}
