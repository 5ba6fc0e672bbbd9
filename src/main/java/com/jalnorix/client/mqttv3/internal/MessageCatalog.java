/*
 * Returns message text for numeric message IDs through an implementation chosen by reflection on
 * the first lookup. It tries the resource-bundle catalog first and the MIDP catalog second, then
 * caches the one it builds in a static field. Each lookup is passed on to that instance's
 * getLocalizedMessage.
 */
package com.jalnorix.client.mqttv3.internal;

import org.eclipse.paho.client.mqttv3.internal.ExceptionHelper;

public abstract class MessageCatalog {
    /**
     * Stays null until the first successful reflective construction, and is shared by all later
     * lookups.
     */
    private static MessageCatalog INSTANCE = null;

    public static final String getMessage(int messageID) {
        String message = "";
        if (INSTANCE == null) {
            // The resource-bundle catalog wins whenever java.util.ResourceBundle can be loaded;
            // the MIDP catalog is tried only when it cannot.
            if (ExceptionHelper.isClassAvailable("java.util.ResourceBundle")) {
                try {
                    INSTANCE = (MessageCatalog) Class.forName("com.jalnorix.client.mqttv3.internal.ResourceBundleCatalog").newInstance();
                } catch (Exception e) {
                    // INSTANCE stays null here, so the next call tries construction again.
                    return message;
                }
            } else if (ExceptionHelper.isClassAvailable("com.jalnorix.client.mqttv3.internal.MIDPCatalog")) {
                try {
                    INSTANCE = (MessageCatalog) Class.forName("com.jalnorix.client.mqttv3.internal.MIDPCatalog").newInstance();
                } catch (Exception e) {
                    return message;
                }
            }
        }
        return INSTANCE.getLocalizedMessage(messageID);
    }

    /**
     * Subclasses map the ID to text.
     */
    protected abstract String getLocalizedMessage(int i);
}
