/*
 * Builds and drives a Vaadin form for one LAN interface, with IPv4, IPv6 and DNS columns, each
 * holding a mode combo box and its text fields, and an apply button. init(UsersLanSetting) saves
 * the incoming values as "init values" and fills the widgets. After that, the mode listeners
 * restore those values when a mode returns to its initial choice and blank them otherwise.
 * v4AndV6NetworkSettingModeStateCheck decides which DNS modes are offered from the two IP modes.
 * On apply, MANUAL sections are validated and bad fields are styled and given tooltip focus
 * listeners. A valid form is sent to the "networkServices" bean inside a progress window, and any
 * nonzero result is mapped back to a field by displayError.
 */
package com.draratro.xwc.gui.config.network.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorFactor;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorHandler;
import com.draratro.xwc.config.network.model.NetworkSettingMode;
import com.draratro.xwc.config.network.model.UsersLanSetting;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.custom.NetworkSettingVaadinComboBox;
import com.draratro.xwc.gui.config.network.custom.NetworkSettingVaadinTextField;
import com.draratro.xwc.gui.config.network.custom.Validate;
import com.draratro.xwc.gui.config.network.service.NetworkServices;
import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.Objects;

/**
 *  Users LAN Layout class in Network Setting View
 */
public class UsersLANLayout extends VerticalLayout {
    private static final long serialVersionUID = 5474551102202684928L;
    
    /**
     * Static, so one logger is shared by every instance; USER_INPUT marks entries caused by the
     * user, USER_OUTPUT marks what the layout shows back.
     */
    protected static CustomLogger logger = new CustomLogger(UsersLANLayout.class);

    /** Layout label */
    private Label ifNameLabel;
    /**
     * The texts of both labels are replaced in init with the interface's values, or "N/A" when the
     * setting returns an empty string.
     */
    private Label macAddressLabel;

    /** Apply button **/
    private Button applyButton;


    /** Layout component */
    /* Main component */
    private HorizontalLayout settingArea;
    /**
     * Column stacking the IPv4 mode combo above its three text fields; the IPv6 and DNS columns
     * follow the same pattern.
     */
    private VerticalLayout ipv4Layout;
    /* IP address setting mode */
    private NetworkSettingVaadinComboBox ipV4ModeComboBox;
    private NetworkSettingVaadinTextField ipV4Address;
    private NetworkSettingVaadinTextField ipV4PrefixLength;
    private NetworkSettingVaadinTextField ipV4DefaultGateway;

    /**
     * Values captured by init; v4AndV6NetworkSettingModeStateCheck("IPV4") puts them back into the
     * fields whenever the IPv4 combo is returned to ipV4ModeInitValue.
     */
    private String ipV4ModeInitValue;
    private String ipV4AddressInitValue;
    private String ipV4PrefixLengthInitValue;
    private String ipV4DefaultGatewayInitValue;

    /** Layout component */
    /* Main component */
    private VerticalLayout ipv6Layout;
    /* IP address setting mode */
    private NetworkSettingVaadinComboBox ipV6ModeComboBox;
    private NetworkSettingVaadinTextField ipV6Address;
    private NetworkSettingVaadinTextField ipV6PrefixLength;
    private NetworkSettingVaadinTextField ipV6DefaultGateway;

    /**
     * Same restore mechanism as the IPv4 init values, used when the IPv6 combo returns to
     * ipV6ModeInitValue.
     */
    private String ipV6ModeInitValue;
    private String ipV6AddressInitValue;
    private String ipV6PrefixLengthInitValue;
    private String ipV6DefaultGatewayInitValue;

    /** Layout component */
    /* Main component */
    private VerticalLayout dnsLayout;
    /* Domain Name Server setting mode */
    private NetworkSettingVaadinComboBox dnsModeComboBox;
    private NetworkSettingVaadinTextField domainName;
    private NetworkSettingVaadinTextField primaryDns;
    private NetworkSettingVaadinTextField secondaryDns;
    private NetworkSettingVaadinTextField tertiaryDns;

    /**
     * Restored by dnsNetworkSettingModeStateCheck when the DNS combo equals dnsModeInitValue; any
     * other DNS mode blanks the four DNS fields.
     */
    private String dnsModeInitValue;
    private String domainNameInitValue;
    private String primaryDnsInitValue;
    private String secondaryDnsInitValue;
    private String tertiaryDnsInitValue;

    /**
     * Tertiary DNS from the last init. DHCP mode shows it again even after the fields were
     * blanked, and MANUAL mode clears it.
     */
    private String tertiaryDnsAddress = "";

    /**
     * Resource key of the tooltip for the field flagged by displayError. The focus listener reads
     * this field when focus happens, not when it is added, so a later displayError call changes
     * the key every such listener shows.
     */
    private String tooltipRsc;


    /**
     * Constructor.
     * 
     * @param parentLayout Parent layout instance
     */
    public UsersLANLayout(final NetworkSettingLayout parentLayout) {
        // Builds the widgets, places them, then registers listeners. No combo value is set here,
        // so nothing fires until init runs.
        super();
        // Layout label
        ifNameLabel = new Label("I/F Name:");
        macAddressLabel = new Label("MAC Address:");
        // Apply button
        applyButton = new Button("Apply");

        // Initialize layout
        settingArea = new HorizontalLayout();
        settingArea.setSpacing(true);

        // IPv4 field
        ipv4Layout = new VerticalLayout();
        // The apply handler calls toString on each combo value, which relies on init having
        // selected an item first; disallowing null selection keeps the user from clearing it
        // afterwards.
        ipV4ModeComboBox = new NetworkSettingVaadinComboBox("IPv4");
        ipV4ModeComboBox.addItem(NetworkSettingMode.OFF.name());
        ipV4ModeComboBox.addItem(NetworkSettingMode.MANUAL.name());
        ipV4ModeComboBox.addItem(NetworkSettingMode.DHCP.name());
        ipV4ModeComboBox.setNullSelectionAllowed(false);

        ipV4Address = new NetworkSettingVaadinTextField("IP Address:");
        ipV4PrefixLength = new NetworkSettingVaadinTextField("Prefix Length:");
        ipV4DefaultGateway = new NetworkSettingVaadinTextField("Default Gateway");

        // Add components to IPv4 area
        ipv4Layout.addComponent(ipV4ModeComboBox);
        ipv4Layout.addComponent(ipV4Address);
        ipv4Layout.addComponent(ipV4PrefixLength);
        ipv4Layout.addComponent(ipV4DefaultGateway);


        // IPv6 field
        ipv6Layout = new VerticalLayout();
        ipV6ModeComboBox = new NetworkSettingVaadinComboBox("IPv6");
        ipV6ModeComboBox.addItem(NetworkSettingMode.OFF.name());
        ipV6ModeComboBox.addItem(NetworkSettingMode.MANUAL.name());
        // IPv6 alone offers AUTO, which the state check shows enabled but read-only, the same as
        // DHCP.
        ipV6ModeComboBox.addItem(NetworkSettingMode.AUTO.name());
        ipV6ModeComboBox.addItem(NetworkSettingMode.DHCP.name());
        ipV6ModeComboBox.setNullSelectionAllowed(false);

        ipV6Address = new NetworkSettingVaadinTextField("IP Address:");
        ipV6PrefixLength = new NetworkSettingVaadinTextField("Prefix Length:");
        ipV6DefaultGateway = new NetworkSettingVaadinTextField("Default Gateway");

        // Add components to IPv6 area
        ipv6Layout.addComponent(ipV6ModeComboBox);
        ipv6Layout.addComponent(ipV6Address);
        ipv6Layout.addComponent(ipV6PrefixLength);
        ipv6Layout.addComponent(ipV6DefaultGateway);


        // DNS field
        dnsLayout = new VerticalLayout();
        // These DNS items are provisional; v4AndV6NetworkSettingModeStateCheck replaces the whole
        // item list from the IP modes.
        dnsModeComboBox = new NetworkSettingVaadinComboBox("DNS");
        dnsModeComboBox.addItem(NetworkSettingMode.OFF.name());
        dnsModeComboBox.addItem(NetworkSettingMode.MANUAL.name());
        dnsModeComboBox.addItem(NetworkSettingMode.DHCP.name());
        dnsModeComboBox.setNullSelectionAllowed(false);

        domainName = new NetworkSettingVaadinTextField("Domain Name:");
        primaryDns = new NetworkSettingVaadinTextField("Server:");
        // The secondary and tertiary fields have no caption and sit directly under the primary
        // "Server:" field.
        secondaryDns = new NetworkSettingVaadinTextField();
        tertiaryDns = new NetworkSettingVaadinTextField();

        // Add components to DNS area
        dnsLayout.addComponent(dnsModeComboBox);
        dnsLayout.addComponent(domainName);
        dnsLayout.addComponent(primaryDns);
        dnsLayout.addComponent(secondaryDns);
        dnsLayout.addComponent(tertiaryDns);


        // Add components to setting area
        settingArea.addComponent(ipv4Layout);
        settingArea.addComponent(ipv6Layout);
        settingArea.addComponent(dnsLayout);

        // Define layout
        setSpacing(true);
        setMargin(true);

        // Add components
        addComponent(ifNameLabel);
        addComponent(macAddressLabel);
        addComponent(settingArea);
        addComponent(applyButton);

        // Vaadin fires this for programmatic setValue as well as user picks, so init's own combo
        // updates run it too, but only when the value actually changes.
        ipV4ModeComboBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1945967866853661131L;

            @Override
            public void valueChange(final Property.ValueChangeEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[ipV4ModeComoboBox] Value is changed (" + event.getProperty().getValue() + ")");
                // Restores or blanks only the IPv4 fields, then re-derives the DNS choices.
                // Changing the DNS combo inside that call fires the DNS listener in turn.
                v4AndV6NetworkSettingModeStateCheck("IPV4");
                // Fields now hold restored or blank values, so error styling and tooltip listeners
                // from an earlier apply no longer apply to them.
                resetIPV4TextfieldCSS();
                removeIPV4IncorrectTextfieldFocusListener();
            }
        });

        ipV6ModeComboBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 4371943908072590777L;

            @Override
            public void valueChange(final Property.ValueChangeEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[ipV6ModeComoboBox] Value is changed (" + event.getProperty().getValue() + ")");
                v4AndV6NetworkSettingModeStateCheck("IPV6");
                resetIPV6TextfieldCSS();
                removeIPV6IncorrectTextfieldFocusListener();
            }
        });

        // Also fired when v4AndV6NetworkSettingModeStateCheck rewrites the DNS items and value, so
        // DNS fields follow IP mode changes without user action.
        dnsModeComboBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 9026624400523229786L;

            @Override
            public void valueChange(final Property.ValueChangeEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[dnsModeComoboBox] Value is changed (" + event.getProperty().getValue() + ")");
                dnsNetworkSettingModeStateCheck();
                resetDNSTextfieldCSS();
                removeDNSIncorrectTextfieldFocusListener();
            }
        });

        applyButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 7323199819517083926L;

            @Override
            public void buttonClick(final Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[applyButton] Button is clicked");
                // Earlier markings are cleared first, so after this click only the fields failing
                // now are highlighted.
                resetTextfieldCSS();
                removeIncorrectTextfieldFocusListener();

                final UsersLanSetting usersLanSetting = new UsersLanSetting();
                // Modes are read first because they decide which sections get validated below.
                usersLanSetting.setIpv4Mode(ipV4ModeComboBox.getValue().toString());
                usersLanSetting.setIpv6Mode(ipV6ModeComboBox.getValue().toString());
                usersLanSetting.setDnsMode(dnsModeComboBox.getValue().toString());

                // Collects one localized message per failed check, each ending in a newline. An
                // empty tip at the end is the only condition for sending the setting.
                String tip = "";

                // Validate IPv4 setting
                if (usersLanSetting.getIpv4Mode().equals(NetworkSettingMode.MANUAL.name())) {

                    // A failing field gets the error style plus a focus listener that shows the
                    // IPv4 format tooltip each time the field is focused, until the next apply or
                    // mode change removes it.
                    if (!(Validate.validateIPV4(ipV4Address.getValue().toString()))) {
                        tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_IPV4")+"\n";
                        ipV4Address.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                        ipV4Address.addFocusListener(new FieldEvents.FocusListener() {
                            private static final long serialVersionUID = -4965216353448300427L;

	                        @Override
	                        public void focus(final FieldEvents.FocusEvent event) {
	                            Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_IPV4"), Notification.Type.TRAY_NOTIFICATION);
	                        }
	                    });
                    }

                    // The prefix text goes to Validate.validateIntRange with bounds 8 and 32.
                    if (!(Validate.validateIntRange(ipV4PrefixLength.getValue().toString(), 8, 32))) {
                        tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_PREFIX4")+"\n";
                        ipV4PrefixLength.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                        ipV4PrefixLength.addFocusListener(new FieldEvents.FocusListener() {
                            private static final long serialVersionUID = 4468272477763327814L;

	                        @Override
	                        public void focus(final FieldEvents.FocusEvent event) {
	                            Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_PREFIX4"), Notification.Type.TRAY_NOTIFICATION);
	                        }
	                    });
                    }

                    // The gateway is optional: an empty string skips the check, and only a
                    // non-empty value must parse as IPv4.
                    if (ipV4DefaultGateway.getValue().toString().length() != 0) {
                        if (!(Validate.validateIPV4(ipV4DefaultGateway.getValue().toString()))) {
                            tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_GATEWAY4")+"\n";
                            ipV4DefaultGateway.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                            ipV4DefaultGateway.addFocusListener(new FieldEvents.FocusListener() {
                                private static final long serialVersionUID = -43644807240568977L;

	                            @Override
	                            public void focus(final FieldEvents.FocusEvent event) {
	                                Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_GATEWAY4"), Notification.Type.TRAY_NOTIFICATION);
	                            }
	                        });
                        }
                    }
                }

                // Validate IPv6 setting
                if (usersLanSetting.getIpv6Mode().equals(NetworkSettingMode.MANUAL.name())) {
                    // Same three checks as IPv4, using validateIPV6 and the IPv6 tooltip keys.
                    if (!(Validate.validateIPV6(ipV6Address.getValue().toString()))) {
                        tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_IPV6")+"\n";
                        ipV6Address.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                        ipV6Address.addFocusListener(new FieldEvents.FocusListener() {
                            private static final long serialVersionUID = -5431075112781313712L;

	                        @Override
	                        public void focus(final FieldEvents.FocusEvent event) {
	                            Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_IPV6"), Notification.Type.TRAY_NOTIFICATION);
	                        }
	                    });
                    }

                    // IPv6 prefix bounds passed to validateIntRange are 8 and 126.
                    if (!(Validate.validateIntRange(ipV6PrefixLength.getValue().toString(), 8, 126))) {
                        tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_PREFIX6")+"\n";
                        ipV6PrefixLength.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                        ipV6PrefixLength.addFocusListener(new FieldEvents.FocusListener() {
                            private static final long serialVersionUID = 1155134154112408347L;

	                        @Override
	                        public void focus(final FieldEvents.FocusEvent event) {
	                            Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_PREFIX6"), Notification.Type.TRAY_NOTIFICATION);
	                        }
	                    });
                    }

                    if (ipV6DefaultGateway.getValue().toString().length() != 0) {
                        if (!(Validate.validateIPV6(ipV6DefaultGateway.getValue().toString()))) {
                            tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_GATEWAY6")+"\n";
                            ipV6DefaultGateway.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                            ipV6DefaultGateway.addFocusListener(new FieldEvents.FocusListener() {
                                private static final long serialVersionUID = 7142213491252052637L;

	                            @Override
	                            public void focus(final FieldEvents.FocusEvent event) {
	                                Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_GATEWAY6"), Notification.Type.TRAY_NOTIFICATION);
	                            }
	                        });
                        }
                    }
                }

                // Validate DNS setting
                if (usersLanSetting.getDnsMode().equals(NetworkSettingMode.MANUAL.name())) {
                    // Primary DNS is required in MANUAL mode. Because && binds tighter than ||,
                    // the test reads "null, or neither IPv6 nor IPv4", so either address family
                    // passes. DNS failures get the style only, with no tooltip listener.
                    if (primaryDns.getValue() == null
                               ||!Validate.validateIPV6(primaryDns.getValue().toString())
                                && !Validate.validateIPV4(primaryDns.getValue().toString())) {
                        tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_DNS1")+"\n";
                        primaryDns.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    }

                    // Secondary DNS is optional: only a non-empty value is checked, accepting IPv6
                    // or IPv4.
                    if (!"".equals(secondaryDns.getValue())) {
                        if (!Validate.validateIPV6(secondaryDns.getValue().toString())
                                && !Validate.validateIPV4(secondaryDns.getValue().toString())) {
                            tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_DNS2")+"\n";
                            secondaryDns.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                        }
                    }
                }

                // Every field is copied whatever its section's mode, so OFF or DHCP sections send
                // whatever text they currently show.
                if (tip.length() == 0) {
                    usersLanSetting.setIpv4Address(ipV4Address.getValue().toString());
                    usersLanSetting.setIpv4Prefix(ipV4PrefixLength.getValue().toString());
                    usersLanSetting.setIpv4DefaultGateway(ipV4DefaultGateway.getValue().toString());

                    usersLanSetting.setIpv6Address(ipV6Address.getValue().toString());
                    usersLanSetting.setIpv6Prefix(ipV6PrefixLength.getValue().toString());
                    usersLanSetting.setIpv6DefaultGateway(ipV6DefaultGateway.getValue().toString());

                    usersLanSetting.setDnsDomainName(domainName.getValue().toString());
                    usersLanSetting.setPrimaryDns(primaryDns.getValue().toString());
                    usersLanSetting.setSecondaryDns(secondaryDns.getValue().toString());
                    usersLanSetting.setTertiaryDns(tertiaryDns.getValue().toString());

                    logger.info(LogMarkerId.USER_INPUT, "[applyButton] Inputed values : "
                            + usersLanSetting.getIpv4Address() + ", " + usersLanSetting.getIpv4Prefix() + ", " + usersLanSetting.getIpv4DefaultGateway() + ", "
                            + usersLanSetting.getIpv6Address() + ", " + usersLanSetting.getIpv6Prefix() + ", " + usersLanSetting.getIpv6DefaultGateway() + ", "
                            + usersLanSetting.getDnsDomainName() + ", " + usersLanSetting.getPrimaryDns() + ", " + usersLanSetting.getSecondaryDns() + ", " + usersLanSetting.getTertiaryDns());

                    // The anonymous ProgressWindowController supplies doMainProcess as the work
                    // done while the progress window shows the USERSLAN message.
                    new ProgressWindowController(StrResource.getResourceStr("NETWORK_PROGRESS_USERSLAN")) {

                        @Override
                        public void doMainProcess() {
                            // The NetworkServices bean is looked up by name from the Spring
                            // context behind the current servlet on each apply.
                            final SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
                            final NetworkServices networkServices =
                                    (NetworkServices) helper.getBean("networkServices");
                            // Zero means success; any other value is an error code decoded by
                            // displayError.
                            final int result = networkServices.getNetworkConfig().applyNewUsersLanSetting(usersLanSetting);

                            // Notifications and parent re-initialization go through UI.access, so
                            // they run under the Vaadin session lock.
                            UI.getCurrent().access(new Runnable() {
                                @Override
                                public void run() {
                                    if (result == 0) {
                                        logger.info(LogMarkerId.USER_OUTPUT, "[UsersLANLayout] Succeed to change User's LAN Settings");
                                        Notification.show(StrResource.getResourceStr("NETWORK_SUCCESS_USERSLAN_CHANGE"), Notification.Type.HUMANIZED_MESSAGE); 
                                        // After success the parent layout re-initializes,
                                        // replacing the typed values with what it loads.
                                        parentLayout.init();
                                    } else {
                                        // Display error
                                    	displayError(result);
                                    }
                                }
                            });
                        }
                    }.showProgressWindow();
                } else {
                    // All failed checks appear together in one error notification, and no setting
                    // is sent.
                    Notification.show(tip, Notification.Type.ERROR_MESSAGE); 
                    logger.warn(LogMarkerId.USER_INPUT, "[applyButton] Inputed value is incorrect");
                }
            }
        });
    }
    
    /**
     * Display error.
     * 
     * @param errorCode Error code
     */
    private void displayError(final int errorCode) {
        // The handler turns the numeric code into an error item naming the offending input and a
        // message for it.
        NetworkSet2ErrorHandler errorHandler = new NetworkSet2ErrorHandler(errorCode);
        NetworkSet2ErrorFactor item = errorHandler.getErrorItem();
        
        // Display tooltip
        NetworkSettingVaadinTextField errorField = null;
        // Cleared first so DNS items, which set no key in the switch, leave it null and get no
        // tooltip listener.
        tooltipRsc = null;
        // Maps the failing item to its field. IP items also get a tooltip key; DNS items get a
        // field only; any other item, through default, gets neither.
        switch(item) {
            case ITEM_IPV4_ADDR:
                errorField = ipV4Address;
                tooltipRsc = "NETWORK_TOOLTIP_IPV4";
                break;
            case ITEM_IPV4_PREFIX:
                errorField = ipV4PrefixLength;
                tooltipRsc = "NETWORK_TOOLTIP_PREFIX4";
                break;
            case ITEM_IPV4_GATEWAY:
                errorField = ipV4DefaultGateway;
                tooltipRsc = "NETWORK_TOOLTIP_GATEWAY4";
                break;
            
            case ITEM_DNS_DOMAIN:
                errorField = domainName;
                break;
            case ITEM_DNS_PRIMARY:
                errorField = primaryDns;
                break;
            case ITEM_DNS_SECONDARY:
                errorField = secondaryDns;
                break;
            
            case ITEM_IPV6_ADDR:
                errorField = ipV6Address;
                tooltipRsc = "NETWORK_TOOLTIP_IPV6";
                break;
            case ITEM_IPV6_PREFIX:
                errorField = ipV6PrefixLength;
                tooltipRsc = "NETWORK_TOOLTIP_PREFIX6";
                break;
            case ITEM_IPV6_GATEWAY:
                errorField = ipV6DefaultGateway;
                tooltipRsc = "NETWORK_TOOLTIP_GATEWAY6";
                break;
            default:
                errorField = null;
                tooltipRsc = null;
                break;
        }
        // The detail message is included only when the item matched a field; otherwise the
        // notification shows just the general title.
        String description = "";
        if (errorField != null) {
            description += errorHandler.getErrorMessage();
        }
            
        if (errorField != null) {
            // The failing field is styled like a validation error so the user can find it, even
            // though it passed the form checks.
            errorField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
            if (tooltipRsc != null) {
                errorField.addFocusListener(new FieldEvents.FocusListener() {
                    private static final long serialVersionUID = -3714000931520444087L;
    
                    @Override
                    public void focus(final FieldEvents.FocusEvent event) {
                        // tooltipRsc is read when focus fires, so the notification reflects the
                        // most recent displayError call.
                        Notification.show(StrResource.getResourceStr(tooltipRsc), Notification.Type.TRAY_NOTIFICATION);
                    }
                });
            }
        }
                   
        // Display user-friendly error
        String errorMessage = StrResource.getResourceStr("NETWORK_ERR_USERSLAN_CHANGE");
        // The log keeps the detail message, and the notification shows a fixed title with the
        // detail underneath.
        logger.warn(LogMarkerId.USER_OUTPUT, "[UsersLANLayout] Failed to apply User's LAN Setting (" + description + ")");
        Notification.show(errorMessage, description, Notification.Type.ERROR_MESSAGE);  
    }

    /**
     * Public so callers outside this class can clear all error styling at once; each section
     * helper is also called alone by its combo listener.
     */
    public void resetTextfieldCSS() {
        resetIPV4TextfieldCSS();
        resetIPV6TextfieldCSS();
        resetDNSTextfieldCSS();
    }

    /**
     * Counterpart of resetTextfieldCSS for the tooltip focus listeners, run before each validation
     * pass.
     */
    public void removeIncorrectTextfieldFocusListener() {
        removeIPV4IncorrectTextfieldFocusListener();
        removeIPV6IncorrectTextfieldFocusListener();
        removeDNSIncorrectTextfieldFocusListener();
    }

    public void resetIPV4TextfieldCSS() {
        ipV4Address.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        ipV4PrefixLength.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        ipV4DefaultGateway.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
    }

    public void resetIPV6TextfieldCSS() {
        ipV6Address.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        ipV6PrefixLength.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        ipV6DefaultGateway.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
    }

    /**
     * Lists domainName, primaryDns and secondaryDns; tertiaryDns is never given the error style
     * anywhere in this class.
     */
    public void resetDNSTextfieldCSS() {
        domainName.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        primaryDns.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        secondaryDns.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
    }

    /**
     * Removes one focus listener per IPv4 field, the first one getListeners returns. The size
     * check avoids calling next() on an empty iterator.
     */
    public void removeIPV4IncorrectTextfieldFocusListener() {
        if (ipV4Address.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
            ipV4Address.removeFocusListener((FieldEvents.FocusListener) ipV4Address.getListeners(FieldEvents.FocusEvent.class).iterator().next());
        }
        if (ipV4PrefixLength.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
            ipV4PrefixLength.removeFocusListener((FieldEvents.FocusListener) ipV4PrefixLength.getListeners(FieldEvents.FocusEvent.class).iterator().next());
        }
        if (ipV4DefaultGateway.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
            ipV4DefaultGateway.removeFocusListener((FieldEvents.FocusListener) ipV4DefaultGateway.getListeners(FieldEvents.FocusEvent.class).iterator().next());
        }
    }

    public void removeIPV6IncorrectTextfieldFocusListener() {
        if (ipV6Address.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
            ipV6Address.removeFocusListener((FieldEvents.FocusListener) ipV6Address.getListeners(FieldEvents.FocusEvent.class).iterator().next());
        }
        if (ipV6PrefixLength.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
            ipV6PrefixLength.removeFocusListener((FieldEvents.FocusListener) ipV6PrefixLength.getListeners(FieldEvents.FocusEvent.class).iterator().next());
        }
        if (ipV6DefaultGateway.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
            ipV6DefaultGateway.removeFocusListener((FieldEvents.FocusListener) ipV6DefaultGateway.getListeners(FieldEvents.FocusEvent.class).iterator().next());
        }
    }

    /**
     * Covers only primaryDns and secondaryDns.
     */
    public void removeDNSIncorrectTextfieldFocusListener() {
        if (primaryDns.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
            primaryDns.removeFocusListener((FieldEvents.FocusListener) primaryDns.getListeners(FieldEvents.FocusEvent.class).iterator().next());
        }
        if (secondaryDns.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
            secondaryDns.removeFocusListener((FieldEvents.FocusListener) secondaryDns.getListeners(FieldEvents.FocusEvent.class).iterator().next());
        }
    }

    /**
     * Clears markings and makes every field enabled and writable. Vaadin fields reject setValue
     * while read-only, and init writes all of them next.
     */
    private void initUsersLanTextField() {
        resetTextfieldCSS();
        removeIncorrectTextfieldFocusListener();

        // Enabled
        setEnableIpv4Input(true);
        setReadOnlyIpv4Input(false);

        setEnableIpv6Input(true);
        setReadOnlyIpv6Input(false);

        setEnableDnsInput(true);
        setReadOnlyDnsInput(false);
    }

    /**
     * Initialize display.
     * 
     * @param usersLanSetting User's LAN setting
     */
    public void init(final UsersLanSetting usersLanSetting) {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        initUsersLanTextField();

        // Init values are stored before any combo is set, because the combo listeners fired by
        // those setValue calls compare against them.
        ipV4ModeInitValue = usersLanSetting.getIpv4Mode();
        ipV4AddressInitValue = usersLanSetting.getIpv4Address();
        ipV4PrefixLengthInitValue = usersLanSetting.getIpv4Prefix();
        ipV4DefaultGatewayInitValue = usersLanSetting.getIpv4DefaultGateway();

        ipV6ModeInitValue = usersLanSetting.getIpv6Mode();
        ipV6AddressInitValue = usersLanSetting.getIpv6Address();
        ipV6PrefixLengthInitValue = usersLanSetting.getIpv6Prefix();
        ipV6DefaultGatewayInitValue = usersLanSetting.getIpv6DefaultGateway();

        dnsModeInitValue = usersLanSetting.getDnsMode();
        domainNameInitValue = usersLanSetting.getDnsDomainName();
        primaryDnsInitValue = usersLanSetting.getPrimaryDns();
        secondaryDnsInitValue = usersLanSetting.getSecondaryDns();
        tertiaryDnsInitValue = usersLanSetting.getTertiaryDns();

        // An empty interface name or MAC address is shown as "N/A" rather than left blank.
        String ifName = usersLanSetting.getName();
        if (ifName.isEmpty()) {
            ifNameLabel.setValue("I/F Name: N/A");
        } else {
            ifNameLabel.setValue("I/F Name: " + usersLanSetting.getName());
        }

        String macAddress = usersLanSetting.getMacAddress();
        if (macAddress.isEmpty()) {
            macAddressLabel.setValue("MAC Address: N/A");
        } else {
            macAddressLabel.setValue("MAC Address: " + macAddress);
        }

        // Text fields are filled before the combos are set. If a combo listener then fires with
        // the initial mode, it writes back these same init values.
        ipV4Address.setValue(usersLanSetting.getIpv4Address());
        ipV4PrefixLength.setValue(usersLanSetting.getIpv4Prefix());
        ipV4DefaultGateway.setValue(usersLanSetting.getIpv4DefaultGateway());

        ipV6Address.setValue(usersLanSetting.getIpv6Address());
        ipV6PrefixLength.setValue(usersLanSetting.getIpv6Prefix());
        ipV6DefaultGateway.setValue(usersLanSetting.getIpv6DefaultGateway());

        domainName.setValue(usersLanSetting.getDnsDomainName());
        primaryDns.setValue(usersLanSetting.getPrimaryDns());
        secondaryDns.setValue(usersLanSetting.getSecondaryDns());
        tertiaryDns.setValue(usersLanSetting.getTertiaryDns());

        // Kept apart from tertiaryDnsInitValue so DHCP mode can re-show it even when the DNS mode
        // differs from the initial one.
        tertiaryDnsAddress = usersLanSetting.getTertiaryDns();

        String ipv4Mode = usersLanSetting.getIpv4Mode();
        // An empty mode string falls back to OFF so the combo always ends with a valid item
        // selected.
        if (ipv4Mode.isEmpty()) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] IPv4 mode is null");
            ipV4ModeComboBox.setValue(NetworkSettingMode.OFF.name());
        } else {
            ipV4ModeComboBox.setValue(ipv4Mode);
        }

        String ipv6Mode = usersLanSetting.getIpv6Mode();
        if (ipv6Mode.isEmpty()) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] IPv6 mode is null");
            ipV6ModeComboBox.setValue(NetworkSettingMode.OFF.name());
        } else {
            ipV6ModeComboBox.setValue(ipv6Mode);
        }

        String dnsMode = usersLanSetting.getDnsMode();
        if (dnsMode.isEmpty()) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] DNS mode is null");
            dnsModeComboBox.setValue(NetworkSettingMode.OFF.name());
        } else {
            dnsModeComboBox.setValue(dnsMode);
        }

        // Called explicitly because the combo listeners fire only on an actual value change;
        // re-initializing with unchanged modes would otherwise leave the enabled and read-only
        // states stale.
        v4AndV6NetworkSettingModeStateCheck();
        dnsNetworkSettingModeStateCheck();
    }

    /**
     * actionSource is "IPV4" or "IPV6"; any other string skips straight to the shared check.
     * Example: initial IPv4 mode DHCP, user picks MANUAL, the fields blank; picking DHCP again
     * restores the saved address, prefix and gateway.
     */
    public void v4AndV6NetworkSettingModeStateCheck(final String actionSource) {
        if (actionSource.equals("IPV4")) {
            // Made writable first because the setValue calls below would be rejected on read-only
            // fields; the shared check re-applies read-only afterwards.
            setReadOnlyIpv4Input(false);
            if (Objects.equals(ipV4ModeComboBox.getValue(), ipV4ModeInitValue)) {
                ipV4Address.setValue(ipV4AddressInitValue);
                ipV4PrefixLength.setValue(ipV4PrefixLengthInitValue);
                ipV4DefaultGateway.setValue(ipV4DefaultGatewayInitValue);
            } else {
                ipV4Address.setValue("");
                ipV4PrefixLength.setValue("");
                ipV4DefaultGateway.setValue("");
            }

        } else if (actionSource.equals("IPV6")) {
            setReadOnlyIpv6Input(false);

            if (Objects.equals(ipV6ModeComboBox.getValue(), ipV6ModeInitValue)) {
                ipV6Address.setValue(ipV6AddressInitValue);
                ipV6PrefixLength.setValue(ipV6PrefixLengthInitValue);
                ipV6DefaultGateway.setValue(ipV6DefaultGatewayInitValue);
            } else {
                ipV6Address.setValue("");
                ipV6PrefixLength.setValue("");
                ipV6DefaultGateway.setValue("");
            }
        }

        v4AndV6NetworkSettingModeStateCheck();
    }


    /**
     * Any DHCP in IPv4 or IPv6 locks DNS to DHCP; both OFF locks it to OFF; otherwise OFF and
     * MANUAL are offered. Example: IPv4 MANUAL, IPv6 OFF, DNS previously DHCP gives OFF, while a
     * previous MANUAL stays MANUAL.
     */
    public void v4AndV6NetworkSettingModeStateCheck() {
        if (Objects.equals(ipV4ModeComboBox.getValue(), NetworkSettingMode.DHCP.name()) ||
                Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.DHCP.name())) {
            // Each branch rebuilds the item list rather than editing it, so the combo holds
            // exactly the modes allowed for the current IP modes.
            dnsModeComboBox.removeAllItems();
            dnsModeComboBox.addItem(NetworkSettingMode.DHCP.name());
            dnsModeComboBox.setValue(NetworkSettingMode.DHCP.name());
            dnsModeComboBox.setEnabled(false);
        } else {
            if (Objects.equals(ipV4ModeComboBox.getValue(), NetworkSettingMode.OFF.name()) &&
                    Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.OFF.name())) {

                dnsModeComboBox.removeAllItems();
                dnsModeComboBox.addItem(NetworkSettingMode.OFF.name());
                dnsModeComboBox.setValue(NetworkSettingMode.OFF.name());
                dnsModeComboBox.setEnabled(false);
            } else {
                String currentMode;
                // The current mode is captured before removeAllItems, which drops the selection.
                // DHCP is not offered in this branch, so it, like null, becomes OFF.
                if (dnsModeComboBox.getValue() == null || Objects.equals(dnsModeComboBox.getValue(), NetworkSettingMode.DHCP.name())) {
                    currentMode = NetworkSettingMode.OFF.name();
                } else {
                    currentMode = dnsModeComboBox.getValue().toString();
                }

                dnsModeComboBox.setEnabled(true);
                dnsModeComboBox.removeAllItems();
                dnsModeComboBox.addItem(NetworkSettingMode.OFF.name());
                dnsModeComboBox.addItem(NetworkSettingMode.MANUAL.name());
                dnsModeComboBox.setValue(currentMode);
            }
        }

        // MANUAL is editable, OFF disables the fields, and the final branch (DHCP, or no
        // selection) shows them enabled but read-only.
        if (Objects.equals(ipV4ModeComboBox.getValue(), NetworkSettingMode.MANUAL.name())) {
            setEnableIpv4Input(true);
            setReadOnlyIpv4Input(false);
        } else if (Objects.equals(ipV4ModeComboBox.getValue(), NetworkSettingMode.OFF.name())) {
            setEnableIpv4Input(false);
        } else {
            // DHCP
            setEnableIpv4Input(true);
            setReadOnlyIpv4Input(true);
        }

        // Unlike the IPv4 chain there is no catch-all: a null IPv6 mode leaves the fields' state
        // unchanged.
        if (Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.MANUAL.name())) {
            setEnableIpv6Input(true);
            setReadOnlyIpv6Input(false);
        } else if (Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.OFF.name())) {
            setEnableIpv6Input(false);
        } else if (Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.AUTO.name())) {
            setEnableIpv6Input(true);
            setReadOnlyIpv6Input(true);
        } else if (Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.DHCP.name())) {
            setEnableIpv6Input(true);
            setReadOnlyIpv6Input(true);
        }
    }

    /**
     * Restores the DNS init values when the mode equals the initial one and blanks them otherwise,
     * then sets field state per mode.
     */
    public void dnsNetworkSettingModeStateCheck() {
        // Writable first so the setValue calls that follow succeed, whatever the previous mode
        // left.
        setReadOnlyDnsInput(false);
        if (Objects.equals(dnsModeComboBox.getValue(), dnsModeInitValue)) {
            domainName.setValue(domainNameInitValue);
            primaryDns.setValue(primaryDnsInitValue);
            secondaryDns.setValue(secondaryDnsInitValue);
            tertiaryDns.setValue(tertiaryDnsInitValue);
        } else {
            domainName.setValue("");
            primaryDns.setValue("");
            secondaryDns.setValue("");
            tertiaryDns.setValue("");
        }

        if (Objects.equals(dnsModeComboBox.getValue(), NetworkSettingMode.OFF.name())) {
            // Disabled
            setReadOnlyDnsInput(false);
            setEnableDnsInput(false);
        } else if (Objects.equals(dnsModeComboBox.getValue(), NetworkSettingMode.DHCP.name())) {
            // In DHCP mode the tertiary field always shows the tertiary address from init, even
            // when the DNS mode changed since then.
            tertiaryDns.setValue(tertiaryDnsAddress);

            setReadOnlyDnsInput(true);
            setEnableDnsInput(true);
        } else {
            // Manual
            tertiaryDns.setValue("");

            setReadOnlyDnsInput(false);
            setEnableDnsInput(true);
        }

    }

    /**
     * Enabled controls whether the fields are active at all, while read-only keeps them active but
     * not editable; OFF uses disabled, and DHCP and AUTO use read-only.
     */
    private void setEnableIpv4Input(final boolean enabled) {
        ipV4Address.setEnabled(enabled);
        ipV4PrefixLength.setEnabled(enabled);
        ipV4DefaultGateway.setEnabled(enabled);
    }

    private void setReadOnlyIpv4Input(final boolean readOnly) {
        ipV4Address.setReadOnly(readOnly);
        ipV4PrefixLength.setReadOnly(readOnly);
        ipV4DefaultGateway.setReadOnly(readOnly);
    }

    private void setEnableIpv6Input(final boolean enabled) {
        ipV6Address.setEnabled(enabled);
        ipV6PrefixLength.setEnabled(enabled);
        ipV6DefaultGateway.setEnabled(enabled);
    }

    private void setReadOnlyIpv6Input(final boolean readOnly) {
        ipV6Address.setReadOnly(readOnly);
        ipV6PrefixLength.setReadOnly(readOnly);
        ipV6DefaultGateway.setReadOnly(readOnly);
    }

    /**
     * Unlike the IP sections, the DNS helpers include a fourth field, tertiaryDns.
     */
    private void setEnableDnsInput(final boolean enabled) {
        domainName.setEnabled(enabled);
        primaryDns.setEnabled(enabled);
        secondaryDns.setEnabled(enabled);
        tertiaryDns.setEnabled(enabled);
    }

    private void setReadOnlyDnsInput(final boolean readOnly) {
        domainName.setReadOnly(readOnly);
        primaryDns.setReadOnly(readOnly);
        secondaryDns.setReadOnly(readOnly);
        tertiaryDns.setReadOnly(readOnly);
    }
}
