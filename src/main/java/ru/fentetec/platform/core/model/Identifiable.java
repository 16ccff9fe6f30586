package ru.fentetec.platform.core.model;

/** Объект с идентификатором. */
public interface Identifiable {
    Identifier getIdentifier();
}
