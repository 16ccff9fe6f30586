package ru.fentetec.platform.core.model;

/** Права группы на метод. */
public class MetaMethodRights {
}
