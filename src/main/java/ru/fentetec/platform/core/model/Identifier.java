/*
 * Holds a class and a string key that never change after construction; toString joins them, so
 * type String with key "a1" prints String[a1].
 */
package ru.fentetec.platform.core.model;

import java.io.Serializable;

/** Идентификатор объекта: его класс и ключ. */
public class Identifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Class<?> type;

    private final String key;

    public Identifier(Class<?> type, String key) {
        this.type = type;
        this.key = key;
    }

    @Override
    public String toString() {
        return type.getSimpleName() + "[" + key + "]";
    }
}
