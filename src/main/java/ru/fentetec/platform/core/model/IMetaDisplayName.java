package ru.fentetec.platform.core.model;

/** Объект метаданных с отображаемым именем. */
public interface IMetaDisplayName {
    String getDisplayName();
}
