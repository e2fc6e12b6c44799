/*
 * Collects style-name strings as shared constants, so callers refer to one definition rather than
 * repeating the literal. Each value is the constant's name lower-cased, with hyphens in place of
 * underscores.
 */
package com.draratro.xwc.gui.common;

public class CustomizeStyles {
    /**
     * Renaming a value changes the name on every component that uses the constant, so stylesheet
     * rules keyed to the old name stop matching.
     */
    public static final String TEXTFIELD_INPUT_INCORRECT = "textfield-input-incorrect";
    public static final String TEXTFIELD_FOCUS = "textfield-focus";
    public static final String TEXTFIELD_MODULE_MAC = "textfield-module-mac";
    public static final String LINE_SEPARATOR = "line-separator";
    /**
     * The module styles come in focus, not-focus and disable variants.
     */
    public static final String SYSTEMCONFIG_MODULE_NOT_FOCUS = "systemconfig-module-not-focus";
    public static final String SYSTEMCONFIG_MODULE_FOCUS = "systemconfig-module-focus";
    public static final String SYSTEMCONFIG_MODULE_DISABLE = "systemconfig-module-disable";
    public static final String SYSTEMCONFIG_MODULE_LIST_FOCUS = "systemconfig-module-list-focus";
    public static final String SYSTEMCONFIG_MODULE_FIELD_FOCUS = "systemconfig-module-field-focus";
    public static final String SYSTEMCONFIG_ERROR_LINE = "systemconfig-error-line";
    public static final String MAIN_LAYOUT_MARGINS = "main-layout-margins";
    public static final String XWC_TITLE_LABEL = "xwc-title-label";
    public static final String XWC_SUBTITLE_LABEL = "xwc-subtitle-label";
    public static final String WIZARD_TITLE_LABEL = "wizard-title-label";
    public static final String WIZARD_SYSCONF_UNIT_TITLE = "wizard-sysconf-unit-title";
    public static final String WIZARD_CONTENT_PANEL = "wizard-content-panel";
}
