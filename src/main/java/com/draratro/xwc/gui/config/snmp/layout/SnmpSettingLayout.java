/*
 * Builds the Vaadin form for viewing and changing SNMP settings. The constructor fetches
 * SnmpManager through the Spring context of the current servlet, lays out one panel per group of
 * settings, and registers every text field in fieldList so the bulk helpers can enable, clear or
 * unhighlight them together. init() reads the current SnmpSetting from the manager into the
 * widgets. Apply clears old highlights, then changeSnmpSetting() validates locally, sends a new
 * SnmpSetting to the manager, and either reloads through init() on success or maps the returned
 * code to a field to highlight. Nothing is loaded until init() is called, so the option groups
 * start with no selection.
 */
package com.draratro.xwc.gui.config.snmp.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.snmp.SnmpManager;
import com.draratro.xwc.config.snmp.model.SnmpParam;
import com.draratro.xwc.config.snmp.model.SnmpSetting;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.custom.Validate;
import com.draratro.xwc.gui.config.snmp.service.SnmpManagerServices;
import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class SnmpSettingLayout extends VerticalLayout {

    private static final long serialVersionUID = -4032057240493961654L;

    protected static CustomLogger logger = new CustomLogger(SnmpSettingLayout.class);

    /**
     * These strings are both the item ids shown in the option groups and the values compared in
     * the Enable listener, changeSnmpSetting(), validate() and init(), so renaming one changes all
     * of them at once.
     */
    private static final String OPTION_ENABLE = "Enable";
    private static final String OPTION_DISABLE = "Disable";
    private static final String OPTION_ON = "ON";
    private static final String OPTION_OFF = "OFF";

    /**
     * Obtained once in the constructor and used both to read settings in init() and to write them
     * in changeSnmpSetting().
     */
    private SnmpManager snmpManager;

    /**
     * Holds the ten text fields in the order they are built. The enable toggle, highlight removal,
     * clearing and the multibyte check all iterate this list, so a new field must be added here to
     * take part in them.
     */
    private List<TextField> fieldList;

    /**
     * Its value decides whether the text fields are enabled and whether validate() runs any checks
     * at all.
     */
    private OptionGroup enableOption;
    private TextField sysNameField;
    private TextField sysContactField;
    private TextField sysLocationField;
    private TextField roCommField;
    private TextField rwCommField;
    private TextField trapCommField;
    private TextField commHost1Field;
    private TextField commHost2Field;
    private TextField trapHost1Field;
    private TextField trapHost2Field;
    /**
     * Only read when building the SnmpSetting and written in init(); unlike enableOption it does
     * not change the state of other widgets.
     */
    private OptionGroup authTrapOption;

    public SnmpSettingLayout() {

        // initialize context
        final SpringContextHelper helper = new SpringContextHelper(
                VaadinServlet.getCurrent().getServletContext());
        final SnmpManagerServices snmpManagerServices = (SnmpManagerServices) helper
                .getBean("snmpManagerServices");
        snmpManager = snmpManagerServices.getSnmpManager();

        // Design layout
        setSpacing(true);
        setMargin(true);
        addComponent(new Label("<h1>SNMP Setting</h1>", ContentMode.HTML));
        // Width comes from the current main content size at construction time; init() applies it
        // again each time the view is shown.
        setWidth(LayoutSize.getCurrentMainContentWidth(), Sizeable.Unit.PIXELS);

        final Panel snmpModePanel = new Panel("SNMP Mode");
        addComponent(snmpModePanel);
        snmpModePanel.addStyleName("borderless");
        final VerticalLayout snmpModeLayout = new VerticalLayout();
        snmpModePanel.setContent(snmpModeLayout);
        snmpModeLayout.setSpacing(true);
        snmpModeLayout.setMargin(true);

        enableOption = new OptionGroup();
        snmpModeLayout.addComponent(enableOption);
        enableOption.addItem(OPTION_ENABLE);
        enableOption.addItem(OPTION_DISABLE);
        // This listener also fires when init() calls select(), so loading a stored setting with
        // SNMP disabled greys out all text fields immediately.
        enableOption.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 3884192647423349236L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[enableOption] Value changed : " + event.getProperty().getValue());
                // On/Off of TextFields
                setTextFieldsEnabled(event.getProperty().getValue().equals(OPTION_ENABLE));
            }
        });

        /**
         * prepare list of fields. use on/off & removeStyleName.
         */
        fieldList = new ArrayList<TextField>();

        // SNMP MIB-2 Variables
        final Panel mib2VarPanel = new Panel("SNMP MIB-2 Variables");
        addComponent(mib2VarPanel);
        mib2VarPanel.setStyleName("borderless");

        // Three columns: the caption label, a ":" label and the input field, with one row per
        // MIB-2 variable.
        final GridLayout mib2VarLayout = new GridLayout(3, 3);
        mib2VarPanel.setContent(mib2VarLayout);
        mib2VarLayout.setSpacing(true);
        mib2VarLayout.setMargin(true);
        mib2VarLayout.addComponent(new Label("sysName"), 0, 0);
        mib2VarLayout.addComponent(new Label("sysContact"), 0, 1);
        mib2VarLayout.addComponent(new Label("sysLocation"), 0, 2);
        // Fills the middle column with a ":" separator for each of the three rows.
        for (int i = 0; i < 3; i++)
            mib2VarLayout.addComponent(new Label(":"), 1, i);
        sysNameField = new TextField();
        mib2VarLayout.addComponent(sysNameField, 2, 0);
        // Registering the field here is what makes it subject to enable/disable, clearing,
        // unhighlighting and the multibyte check.
        fieldList.add(sysNameField);
        sysContactField = new TextField();
        mib2VarLayout.addComponent(sysContactField, 2, 1);
        fieldList.add(sysContactField);
        sysLocationField = new TextField();
        mib2VarLayout.addComponent(sysLocationField, 2, 2);
        fieldList.add(sysLocationField);

        // Community Name
        final Panel commNamePanel = new Panel("Community Name");
        addComponent(commNamePanel);
        commNamePanel.addStyleName("borderless");
        final GridLayout commNameLayout = new GridLayout(3, 3);
        commNamePanel.setContent(commNameLayout);
        commNameLayout.setSpacing(true);
        commNameLayout.setMargin(true);
        commNameLayout.addComponent(new Label("Read-only Community"), 0, 0);
        commNameLayout.addComponent(new Label("Read-write Community"), 0, 1);
        commNameLayout.addComponent(new Label("Trap Community"), 0, 2);
        for (int i = 0; i < 3; i++)
            commNameLayout.addComponent(new Label(":"), 1, i);
        roCommField = new TextField();
        commNameLayout.addComponent(roCommField, 2, 0);
        fieldList.add(roCommField);
        rwCommField = new TextField();
        commNameLayout.addComponent(rwCommField, 2, 1);
        fieldList.add(rwCommField);
        trapCommField = new TextField();
        commNameLayout.addComponent(trapCommField, 2, 2);
        fieldList.add(trapCommField);

        // Communication Hosts
        final Panel commHostPanel = new Panel("Communication Hosts");
        addComponent(commHostPanel);
        commHostPanel.setStyleName("borderless");
        // Same three-column pattern as the panels above, but with two rows for the two host
        // addresses.
        final GridLayout commHostLayout = new GridLayout(3, 2);
        commHostPanel.setContent(commHostLayout);
        commHostLayout.setSpacing(true);
        commHostLayout.setMargin(true);
        commHostLayout.addComponent(new Label("IP Address1"), 0, 0);
        commHostLayout.addComponent(new Label("IP Address2"), 0, 1);
        for (int i = 0; i < 2; i++)
            commHostLayout.addComponent(new Label(":"), 1, i);
        commHost1Field = new TextField();
        commHostLayout.addComponent(commHost1Field, 2, 0);
        fieldList.add(commHost1Field);
        commHost2Field = new TextField();
        commHostLayout.addComponent(commHost2Field, 2, 1);
        fieldList.add(commHost2Field);

        // Trap Hosts
        final Panel trapHostPanel = new Panel("Trap Hosts");
        addComponent(trapHostPanel);
        trapHostPanel.setStyleName("borderless");
        final GridLayout trapHostLayout = new GridLayout(3, 2);
        trapHostPanel.setContent(trapHostLayout);
        trapHostLayout.setSpacing(true);
        trapHostLayout.setMargin(true);
        trapHostLayout.addComponent(new Label("IP Address1"), 0, 0);
        trapHostLayout.addComponent(new Label("IP Address2"), 0, 1);
        for (int i = 0; i < 2; i++)
            trapHostLayout.addComponent(new Label(":"), 1, i);
        trapHost1Field = new TextField();
        trapHostLayout.addComponent(trapHost1Field, 2, 0);
        fieldList.add(trapHost1Field);
        trapHost2Field = new TextField();
        trapHostLayout.addComponent(trapHost2Field, 2, 1);
        fieldList.add(trapHost2Field);

        // Authentication Trap
        final Panel authTrapPanel = new Panel("Authentication Trap");
        addComponent(authTrapPanel);
        authTrapPanel.addStyleName("borderless");
        final VerticalLayout authTrapLayout = new VerticalLayout();
        authTrapPanel.setContent(authTrapLayout);
        authTrapLayout.setSpacing(true);
        authTrapLayout.setMargin(true);
        authTrapOption = new OptionGroup();
        authTrapLayout.addComponent(authTrapOption);
        authTrapOption.addItem(OPTION_ON);
        authTrapOption.addItem(OPTION_OFF);
        // Selecting ON or OFF only logs the change; the value is read later when Apply builds the
        // setting.
        authTrapOption.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 2908550922987209613L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[authTrapOption] Value changed : " + event.getProperty().getValue());
            }
        });

        // Apply button
        final Button applyButton = new Button("Apply");
        addComponent(applyButton);
        applyButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -8213425067435973932L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[applyButton] Button is clicked");
                // initialize style names
                removeTextFieldsStyleName();
                // update settings
                changeSnmpSetting();
            }
        });
    }

    /**
     * Validates the form, sends it to the manager, and reports the outcome through a notification,
     * highlighting the offending field when the failure code names one.
     */
    private void changeSnmpSetting() {

        // community names are not written to the log
        logger.info(LogMarkerId.USER_INPUT, "[changeSnmpSetting] Inputed value : " +
                enableOption.getValue() + ", " +
                sysNameField.getValue() + ", " +
                sysContactField.getValue() + ", " +
                sysLocationField.getValue() + ", " +
                "****, " +
                "****, " +
                commHost1Field.getValue() + ", " +
                commHost2Field.getValue() + ", " +
                "****, " +
                trapHost1Field.getValue() + ", " +
                trapHost2Field.getValue() + ", " +
                authTrapOption.getValue());

        // validate() has already shown notifications and highlighted fields, so nothing is sent to
        // the manager when it fails.
        if (!validate()) {
            // Because notifications are shown in validate()
            return;
        }

        // Argument order matters: the trap community comes after the two communication hosts, not
        // next to the other community names. Each boolean is true only when that exact option is
        // selected, so a missing selection counts as disabled or OFF.
        final SnmpSetting snmpSetting = new SnmpSetting(
                OPTION_ENABLE.equals(enableOption.getValue()),
                sysNameField.getValue(),
                sysContactField.getValue(),
                sysLocationField.getValue(),
                roCommField.getValue(),
                rwCommField.getValue(),
                commHost1Field.getValue(),
                commHost2Field.getValue(),
                trapCommField.getValue(),
                trapHost1Field.getValue(),
                trapHost2Field.getValue(),
                OPTION_ON.equals(authTrapOption.getValue()));

        // A return code of 0 means success; any other value is looked up in
        // SnmpSetting.errorCodeMap to find which parameter failed.
        final int ret = snmpManager.setSnmpSetting(snmpSetting);
        if (ret == 0) {
            Notification.show(StrResource.getResourceStr("SNMP_SUCCESS_SNMP_CHANGE"), Notification.Type.HUMANIZED_MESSAGE);
            logger.info(LogMarkerId.USER_OUTPUT, "[changeSnmpSetting] Succeeded to change SNMP setting");
            // update layout content after successful change
            init();

        } else {
            /**
             *  The result is not success.
             *  Get cause param by return code,
             *  and highlight input field which has cause problem.
             */
            final SnmpParam errorParam = SnmpSetting.errorCodeMap.get(ret);
            String errorMsg = StrResource.getResourceStr("SNMP_ERR_SNMP_CHANGE");
            if (errorParam != null) {
                switch (errorParam) {
                // SNMP_ENABLE and AUTH_ENABLE belong to option groups rather than text fields, so
                // these cases only extend the message.
                case SNMP_ENABLE:
                    errorMsg += "(Error in SNMP Mode)";
                    // highlight is not needed because it is an alternative
                    break;
                case SYSNAME:
                    errorMsg += "(Error in sysName)";
                    sysNameField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case SYSCONTACT:
                    errorMsg += "(Error in sysContact)";
                    sysContactField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case SYSLOCATION:
                    errorMsg += "(Error in sysLocation)";
                    sysLocationField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case RO_COMM:
                    errorMsg += "(Error in Read-only Community)";
                    roCommField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case RW_COMM:
                    errorMsg += "(Error in Read-write Community)";
                    rwCommField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case COMM_HOST1:
                    errorMsg += "(Error in Communication Hosts - IP Address1)";
                    commHost1Field.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case COMM_HOST2:
                    errorMsg += "(Error in Communication Hosts - IP Address2)";
                    commHost2Field.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case TRAP_COMM:
                    errorMsg += "(Error in Trap Community)";
                    trapCommField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case TRAP_HOST1:
                    errorMsg += "(Error in Trap Hosts - IP Address1)";
                    trapHost1Field.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case TRAP_HOST2:
                    errorMsg += "(Error in Trap Hosts - IP Address2)";
                    trapHost2Field.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    break;
                case AUTH_ENABLE:
                    errorMsg += "(Error in Authentication Trap ON/OFF)";
                    break;
                // Any other SnmpParam value leaves the message without a suffix and highlights
                // nothing.
                default:
                    // Do nothing
                }
            } else {
                // For example, if ret were 7 and 7 had no entry in the map, the message would end
                // with "(Error Code : 7)".
                errorMsg += "(Error Code : " + ret + ")";
            }

            // Logged before the notification is shown, so the log carries the same text the user
            // sees.
            logger.warn(LogMarkerId.USER_INPUT, "[changeSnmpSetting] " + errorMsg);
            Notification.show(errorMsg, Notification.Type.ERROR_MESSAGE);
        }
    }

    /**
     * Returns true immediately when Disable is selected, so leftover text in the greyed-out fields
     * is never checked. Otherwise every check runs to the end without stopping early, so each
     * problem is highlighted and shows its own notification, and the result is false if any one
     * check failed.
     */
    private boolean validate() {

        if (OPTION_DISABLE.equals(enableOption.getValue()))
            return true;

        boolean ret = true;

        for (final TextField f : fieldList) {
            final String str = f.getValue();
            // if it contains two-byte character, show incorrect color.
            if (str != null && !str.isEmpty()) {
                // String.getBytes() encodes with the platform default charset, so any character
                // that needs more than one byte makes the byte count exceed the character count.
                // For example, "abé" has 3 characters but 4 bytes under UTF-8 and is rejected,
                // while under ISO-8859-1 it is 3 bytes and passes.
                if (str.length() != str.getBytes().length) {
                    logger.warn(LogMarkerId.USER_INPUT, "[validate] Input value contain multibyte character. (" + str + ")");
                    Notification.show(StrResource.getResourceStr("SNMP_ERR_MULTIBYTE_CHAR"), Notification.Type.ERROR_MESSAGE);
                    f.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    ret = false;
                }
            }
        }

        // sysName has to be a valid host name
        if (!Validate.validateHostname(sysNameField.getValue())) {
            logger.warn(LogMarkerId.USER_INPUT, "[validate] sysName (" + sysNameField.getValue() + ") is invalid.");
            Notification.show(StrResource.getResourceStr("SNMP_ERR_SYSNAME"), Notification.Type.ERROR_MESSAGE);
            sysNameField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
            ret = false;
        }

        // 0byte or not the same
        if (!roCommField.getValue().isEmpty()) {
            if (roCommField.getValue().equals(rwCommField.getValue())) {
                logger.warn(LogMarkerId.USER_INPUT, "[validate] read-only comm and read-write comm is same (****)");
                Notification.show(StrResource.getResourceStr("SNMP_ERR_INVALID_COMM"), Notification.Type.ERROR_MESSAGE);
                roCommField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                rwCommField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                ret = false;
            }
        }

        return ret;
    }

    /**
     * set all text fields of the layout enable or not.
     *
     * @param enabled
     */
    private void setTextFieldsEnabled(final boolean enabled) {
        for (final TextField f : fieldList)
            f.setEnabled(enabled);
    }

    /**
     * remove 'textfield-input-incorrect' style name of fields.
     */
    private void removeTextFieldsStyleName() {
        for (final TextField f : fieldList)
            f.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
    }

    /**
     * set value "" of fields.
     */
    private void initTextFields() {
        // Clearing first means that if getSnmpSetting() returns null, the form shows empty fields
        // instead of values from the previous load.
        for (final TextField f : fieldList)
            f.setValue("");

        removeTextFieldsStyleName();
    }

    /**
     * when the layout will be displayed, its contents can be changed to reflect current status.
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        // width is set again on every init
        initTextFields();
        // Re-reading the current content width lets the layout follow size changes made since the
        // last time it was shown.
        setWidth(LayoutSize.getCurrentMainContentWidth(), Sizeable.Unit.PIXELS);

        final SnmpSetting snmpSetting = snmpManager.getSnmpSetting();
        // On failure the text fields stay cleared, but both option groups keep whatever selection
        // they had before.
        if (snmpSetting == null) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get SNMP Setting");
            return;
        }
        // select() triggers the Enable listener, which enables or disables the text fields to
        // match the stored state.
        if (snmpSetting.isEnable())
            enableOption.select(OPTION_ENABLE);
        else
            enableOption.select(OPTION_DISABLE);
        sysNameField.setValue(snmpSetting.getSysName());
        sysContactField.setValue(snmpSetting.getSysContact());
        sysLocationField.setValue(snmpSetting.getSysLocation());
        roCommField.setValue(snmpSetting.getRoCommunity());
        rwCommField.setValue(snmpSetting.getRwCommunity());
        trapCommField.setValue(snmpSetting.getTrapCommunity());
        commHost1Field.setValue(snmpSetting.getCommHost1());
        commHost2Field.setValue(snmpSetting.getCommHost2());
        trapHost1Field.setValue(snmpSetting.getTrapHost1());
        trapHost2Field.setValue(snmpSetting.getTrapHost2());
        // The stored authentication trap flag maps directly to ON or OFF; choosing it has no side
        // effects on other widgets.
        if (snmpSetting.isAuthEnable())
            authTrapOption.select(OPTION_ON);
        else
            authTrapOption.select(OPTION_OFF);
    }
}
