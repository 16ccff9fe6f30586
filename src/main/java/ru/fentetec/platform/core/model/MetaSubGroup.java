package ru.fentetec.platform.core.model;

/** Подгруппа группы. */
public class MetaSubGroup {
}
