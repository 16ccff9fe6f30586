package ru.fentetec.platform.core.model;

import java.io.Serializable;

/** Объект метаданных. */
public interface IMetaObject extends Serializable {
}
