package ru.fentetec.platform.core.model;

/** Права группы на критерий доступа. */
public class MetaCriteriaRights {
}
