/*
 * Static lookup of message texts from one resource bundle, loaded once when the class initializes.
 */
package ru.fentetec.platform.dbi.deployment.without.ide;

import java.util.ResourceBundle;

/**
 * Тексты сообщений развертывания из пакета ресурсов messages
 */
public class Messages {

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle("ru.fentetec.platform.dbi.deployment.without.ide.messages");

    private Messages() {
    }

    public static String getString(String key) {
        // An unknown key throws MissingResourceException.
        return RESOURCE_BUNDLE.getString(key);
    }
}
