package ru.fentetec.platform.core.model;

/** Права группы на класс. */
public class MetaClassRights {
}
