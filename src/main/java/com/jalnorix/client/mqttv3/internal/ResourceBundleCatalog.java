/*
 * Looks up localized message text in a ResourceBundle, keyed by the decimal string of the message
 * ID. When the bundle has no entry for an ID, it returns the fixed text MqttException.
 */
package com.jalnorix.client.mqttv3.internal;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleCatalog extends MessageCatalog {
    /**
     * Loaded once per instance at construction time.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("org.eclipse.paho.client.mqttv3.internal.nls.messages");

    @Override
    protected String getLocalizedMessage(int messageId) {
        String message = "MqttException";
        try {
            // For example, ID 32100 is looked up under the key "32100".
            message = this.bundle.getString(Integer.toString(messageId));
        } catch (MissingResourceException e) {
        }
        return message;
    }
}
