package ru.fentetec.platform.core.model;

/** Права группы на переход. */
public class MetaTransitionRights {
}
