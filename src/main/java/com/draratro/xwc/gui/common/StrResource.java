/*
 * Loads the localized UI string bundle and reads keys from it.
 */
package com.draratro.xwc.gui.common;

import java.util.Locale;
import java.util.ResourceBundle;

public class StrResource {

    private static String resourceName = "strResources.UIStrings";
    /**
     * This field is static, so one locale call sets the bundle for every caller of this class.
     */
    private static ResourceBundle messages ;

    public static void setResourceLocale(Locale locale) {
    	// With the no-fallback control, a missing locale bundle does not fall back to the default
    	// locale's bundle.
    	ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);
        messages = ResourceBundle.getBundle(resourceName, locale, control);
    }

    /**
     * Fails until setResourceLocale has been called; a missing key throws
     * MissingResourceException.
     */
    public static String getResourceStr(String key) {
        return messages.getString(key);
    }
}
