/*
 * Builds a wizard form for one LAN interface's IPv4, IPv6 and DNS settings and keeps each group's
 * text fields consistent with its mode combo box. A caller passes a UsersLanSetting to init, which
 * stores its values as the initial values, fills the labels and fields, and selects the three
 * modes. Each mode change fires a listener that runs the state checks. Those checks restore or
 * clear the group's fields, set the enabled and read-only flags, and rebuild the DNS mode choices
 * from the IPv4 and IPv6 modes. getInputValues validates MANUAL entries and returns a new setting
 * or null, while displayError marks a field named by an error code. init must run before
 * getInputValues, because the combos start with no selection and getInputValues calls toString on
 * each value.
 */
package com.draratro.xwc.gui.wizard.layout.network;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorFactor;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorHandler;
import com.draratro.xwc.config.network.model.NetworkSettingMode;
import com.draratro.xwc.config.network.model.UsersLanSetting;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.custom.NetworkSettingVaadinComboBox;
import com.draratro.xwc.gui.config.network.custom.NetworkSettingVaadinTextField;
import com.draratro.xwc.gui.config.network.custom.Validate;
import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;

import java.util.Objects;

/**
 * Wizard's user's LAN setting screen.
 * 
 */
public class WizardUsersLANLayout extends VerticalLayout {

	private static final long serialVersionUID = 5474551102202684928L;

	protected static CustomLogger logger = new CustomLogger(WizardUsersLANLayout.class);

	/*
	 * interface selection group
	 */
	private Label ifNameLabel;
	/**
	 * Shows "N/A" when init receives an empty MAC address, as ifNameLabel does for an empty name.
	 */
	private Label macAddressLabel;

	/*
	 * IPV4 group
	 */
	private NetworkSettingVaadinComboBox ipV4ModeComboBox;
	private NetworkSettingVaadinTextField ipV4Address;
	private NetworkSettingVaadinTextField ipV4PrefixLength;
	private NetworkSettingVaadinTextField ipV4DefaultGateway;
	/**
	 * Set by init. When the IPv4 mode is selected again and equals ipV4ModeInitValue, these are
	 * written back into the three IPv4 fields; any other IPv4 mode clears the fields.
	 */
	private String ipV4ModeInitValue;
	private String ipV4AddressInitValue;
	private String ipV4PrefixLengthInitValue;
	private String ipV4DefaultGatewayInitValue;

	/*
	 * IPV6 group
	 */
	private VerticalLayout ipv6Layout;
	private NetworkSettingVaadinComboBox ipV6ModeComboBox;
	private NetworkSettingVaadinTextField ipV6Address;
	private NetworkSettingVaadinTextField ipV6PrefixLength;
	private NetworkSettingVaadinTextField ipV6DefaultGateway;
	/**
	 * Set by init and used like the IPv4 initial values, but for the IPv6 fields when the IPv6
	 * mode changes.
	 */
	private String ipV6ModeInitValue;
	private String ipV6AddressInitValue;
	private String ipV6PrefixLengthInitValue;
	private String ipV6DefaultGatewayInitValue;

	/*
	 * DNS group
	 */
	private VerticalLayout dnsLayout;
	private NetworkSettingVaadinComboBox dnsModeComboBox;
	private NetworkSettingVaadinTextField domainName;
	private NetworkSettingVaadinTextField primaryDns;
	private NetworkSettingVaadinTextField secondaryDns;
	private NetworkSettingVaadinTextField tertiaryDns;
	/**
	 * Set by init and compared in dnsNetworkSettingModeStateCheck: the DNS fields get these values
	 * back only when the DNS mode equals dnsModeInitValue.
	 */
	private String dnsModeInitValue;
	private String primaryDnsInitValue;
	private String secondaryDnsInitValue;
	private String tertiaryDnsInitValue;
	/**
	 * Tertiary DNS from the last init. It is shown only while the DNS mode is DHCP, and the MANUAL
	 * branch clears the field instead.
	 */
	private String tertiaryDnsAddress = "";
	/**
	 * Shared between displayError and the focus listener it registers. The listener reads this
	 * field when focus happens, not when it is added, so a later displayError call changes the
	 * text that earlier listeners show.
	 */
	private String tooltipRsc;
	/**
	 * Initial domain name, restored together with the DNS server values when the DNS mode returns
	 * to dnsModeInitValue.
	 */
	private String domainNameInitValue;

	/**
	 * Generate this wizard's main layout.
	 */
	public WizardUsersLANLayout() {

		/*
		 * generate interface selection group
		 */
		GridLayout gridLayout = new GridLayout(3, 2);
		// The grid has three columns: captions in column 0, a colon in column 1 and the value
		// labels in column 2.
		addComponent(gridLayout);
		gridLayout.setSpacing(true);

		gridLayout.addComponent(new Label("I/F Name"), 0, 0);
		ifNameLabel = new Label();
		gridLayout.addComponent(ifNameLabel, 2, 0);

		gridLayout.addComponent(new Label("MAC Address"), 0, 1);
		macAddressLabel = new Label();
		gridLayout.addComponent(macAddressLabel, 2, 1);

		// Puts the ":" separator in column 1 of both rows, the name row and the MAC row.
		for (int i = 0; i < 2; i++) {
			gridLayout.addComponent(new Label(":"), 1, i);
		}

		/*
		 * generate setting group
		 */
		HorizontalLayout settingArea = new HorizontalLayout();
		settingArea.setSpacing(true);

		/*
		 * IPV4 group
		 */
		VerticalLayout ipv4Layout = new VerticalLayout();

		// IPv4 offers OFF, MANUAL and DHCP only. AUTO exists only in the IPv6 list, so the IPv4
		// branch of the no-argument state check treats every mode except MANUAL and OFF as
		// DHCP-like.
		ipV4ModeComboBox = new NetworkSettingVaadinComboBox("IPv4");
		ipV4ModeComboBox.addItem(NetworkSettingMode.OFF.name());
		ipV4ModeComboBox.addItem(NetworkSettingMode.MANUAL.name());
		ipV4ModeComboBox.addItem(NetworkSettingMode.DHCP.name());
		// Without a null selection the user can only move between the listed modes, never to an
		// empty value.
		ipV4ModeComboBox.setNullSelectionAllowed(false);

		ipV4Address = new NetworkSettingVaadinTextField("IP Address:");
		ipV4PrefixLength = new NetworkSettingVaadinTextField("Prefix Length:");
		ipV4DefaultGateway = new NetworkSettingVaadinTextField("Default Gateway");

		ipv4Layout.addComponent(ipV4ModeComboBox);
		ipv4Layout.addComponent(ipV4Address);
		ipv4Layout.addComponent(ipV4PrefixLength);
		ipv4Layout.addComponent(ipV4DefaultGateway);

		/*
		 * IPV6 group
		 */
		ipv6Layout = new VerticalLayout();

		ipV6ModeComboBox = new NetworkSettingVaadinComboBox("IPv6");
		ipV6ModeComboBox.addItem(NetworkSettingMode.OFF.name());
		ipV6ModeComboBox.addItem(NetworkSettingMode.MANUAL.name());
		ipV6ModeComboBox.addItem(NetworkSettingMode.AUTO.name());
		ipV6ModeComboBox.addItem(NetworkSettingMode.DHCP.name());
		ipV6ModeComboBox.setNullSelectionAllowed(false);

		ipV6Address = new NetworkSettingVaadinTextField("IP Address:");
		ipV6PrefixLength = new NetworkSettingVaadinTextField("Prefix Length:");
		ipV6DefaultGateway = new NetworkSettingVaadinTextField("Default Gateway");

		ipv6Layout.addComponent(ipV6ModeComboBox);
		ipv6Layout.addComponent(ipV6Address);
		ipv6Layout.addComponent(ipV6PrefixLength);
		ipv6Layout.addComponent(ipV6DefaultGateway);

		/*
		 * DNS group
		 */
		dnsLayout = new VerticalLayout();

		// These three DNS choices exist only until the first state check.
		// v4AndV6NetworkSettingModeStateCheck() replaces the item list according to the IPv4 and
		// IPv6 modes.
		dnsModeComboBox = new NetworkSettingVaadinComboBox("DNS");
		dnsModeComboBox.addItem(NetworkSettingMode.OFF.name());
		dnsModeComboBox.addItem(NetworkSettingMode.MANUAL.name());
		dnsModeComboBox.addItem(NetworkSettingMode.DHCP.name());
		dnsModeComboBox.setNullSelectionAllowed(false);
		domainName = new NetworkSettingVaadinTextField("Domain Name:");
		primaryDns = new NetworkSettingVaadinTextField("Server:");
		// The secondary and tertiary server fields have no caption, so they appear stacked under
		// the "Server:" field.
		secondaryDns = new NetworkSettingVaadinTextField();
		tertiaryDns = new NetworkSettingVaadinTextField();

		dnsLayout.addComponent(dnsModeComboBox);
		dnsLayout.addComponent(domainName);
		dnsLayout.addComponent(primaryDns);
		dnsLayout.addComponent(secondaryDns);
		dnsLayout.addComponent(tertiaryDns);

		/*
		 * add all
		 */
		settingArea.addComponent(ipv4Layout);
		settingArea.addComponent(ipv6Layout);
		settingArea.addComponent(dnsLayout);

		setSpacing(true);
		setMargin(true);
		addComponent(gridLayout);
		addComponent(settingArea);

		// Each mode listener first refreshes the fields and flags for the new mode. It then clears
		// error styles and focus listeners, because marks from an earlier validation belong to
		// values that may just have been replaced.
		ipV4ModeComboBox.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 1945967866853661131L;

			public void valueChange(Property.ValueChangeEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[ipV4ModeComoboBox] Value is changed (" + event.getProperty().getValue() + ")");
				// IPV4 network setting mode state check process
				v4AndV6NetworkSettingModeStateCheck("IPV4");
				// Clears the incorrect-input style only on the IPv4 fields; the other groups keep
				// their marks.
				resetIPV4TextfieldCSS();
				removeIPV4IncorrectTextfieldFocusListener();
			}
		});

		ipV6ModeComboBox.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 4371943908072590777L;

			public void valueChange(Property.ValueChangeEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[ipV6ModeComoboBox] Value is changed (" + event.getProperty().getValue() + ")");
				// IPV6 network setting mode state check process
				v4AndV6NetworkSettingModeStateCheck("IPV6");
				resetIPV6TextfieldCSS();
				removeIPV6IncorrectTextfieldFocusListener();
			}
		});

		dnsModeComboBox.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 9026624400523229786L;

			public void valueChange(Property.ValueChangeEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[dnsModeComoboBox] Value is changed (" + event.getProperty().getValue() + ")");
				// DNS network setting mode state check process
				dnsNetworkSettingModeStateCheck();
				resetDNSTextfieldCSS();
				removeDNSIncorrectTextfieldFocusListener();
			}
		});

	}

	/**
	 * Return inputed value
	 * 
	 * @return Inputed IPV4/6 address/prefix/Gateway, mode, DNS
	 */
	public UsersLanSetting getInputValues() {
		logger.info(LogMarkerId.USER_INPUT, "[getInputValues] Get input values");
		// Clears the marks and tooltips from any previous attempt so that only problems found in
		// this pass stay highlighted.
		resetTextfieldCSS();
		removeIncorrectTextfieldFocusListener();
		UsersLanSetting usersLanSetting = new UsersLanSetting();
		// The three modes are read first because they decide which groups are validated. Only a
		// group in MANUAL mode has its fields checked.
		usersLanSetting.setIpv4Mode(ipV4ModeComboBox.getValue().toString());
		usersLanSetting.setIpv6Mode(ipV6ModeComboBox.getValue().toString());
		usersLanSetting.setDnsMode(dnsModeComboBox.getValue().toString());

		String tip = "";
		// Every failed check appends a localized line to tip, styles the field as incorrect and
		// adds a focus listener that shows a help tray notification. A non-empty tip at the end
		// makes the whole call fail.
		if (usersLanSetting.getIpv4Mode().equals(NetworkSettingMode.MANUAL.name())) {
			if (!Validate.validateIPV4(ipV4Address.getValue().toString())) {
				tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_IPV4") + "\n";
				ipV4Address.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
				ipV4Address.addFocusListener(new FieldEvents.FocusListener() {
					private static final long serialVersionUID = -4965216353448300427L;

					@Override
					public void focus(FieldEvents.FocusEvent event) {
						Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_IPV4"), Notification.Type.TRAY_NOTIFICATION);
					}
				});
			}
			// Prefix must be an integer from 8 to 32 by Validate.validateIntRange. For example,
			// "24" passes, while "4" or "33" add the PREFIX4 error.
			if (!Validate.validateIntRange(ipV4PrefixLength.getValue().toString(), 8, 32)) {
				tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_PREFIX4") + "\n";
				ipV4PrefixLength.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
				ipV4PrefixLength.addFocusListener(new FieldEvents.FocusListener() {
					private static final long serialVersionUID = 4468272477763327814L;

					@Override
					public void focus(FieldEvents.FocusEvent event) {
						Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_PREFIX4"), Notification.Type.TRAY_NOTIFICATION);
					}
				});
			}
			// The IPv4 gateway is optional: an empty field skips validation, and any non-empty
			// text must pass validateIPV4.
			if (ipV4DefaultGateway.getValue().toString().length() != 0) {
				if (!Validate.validateIPV4(ipV4DefaultGateway.getValue().toString())) {
					tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_GATEWAY4") + "\n";
					ipV4DefaultGateway.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
					ipV4DefaultGateway.addFocusListener(new FieldEvents.FocusListener() {
						private static final long serialVersionUID = -43644807240568977L;

						@Override
						public void focus(FieldEvents.FocusEvent event) {
							Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_GATEWAY4"), Notification.Type.TRAY_NOTIFICATION);
						}
					});
				}
			}
		}

		if (usersLanSetting.getIpv6Mode().equals(NetworkSettingMode.MANUAL.name())) {
			if (!Validate.validateIPV6(ipV6Address.getValue().toString())) {
				tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_IPV6") + "\n";
				ipV6Address.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
				ipV6Address.addFocusListener(new FieldEvents.FocusListener() {
					private static final long serialVersionUID = -5431075112781313712L;

					@Override
					public void focus(FieldEvents.FocusEvent event) {
						Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_IPV6"), Notification.Type.TRAY_NOTIFICATION);
					}
				});
			}
			// IPv6 prefix range is 8 to 126. For example, "64" passes and "128" fails.
			if (!Validate.validateIntRange(ipV6PrefixLength.getValue().toString(), 8, 126)) {
				tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_PREFIX6") + "\n";
				ipV6PrefixLength.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
				ipV6PrefixLength.addFocusListener(new FieldEvents.FocusListener() {
					private static final long serialVersionUID = 1155134154112408347L;

					@Override
					public void focus(FieldEvents.FocusEvent event) {
						Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_PREFIX6"), Notification.Type.TRAY_NOTIFICATION);
					}
				});
			}
			// Same optional gateway rule as IPv4, checked with validateIPV6.
			if (ipV6DefaultGateway.getValue().toString().length() != 0) {
				if (!Validate.validateIPV6(ipV6DefaultGateway.getValue().toString())) {
					tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_GATEWAY6") + "\n";
					ipV6DefaultGateway.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
					ipV6DefaultGateway.addFocusListener(new FieldEvents.FocusListener() {
						private static final long serialVersionUID = 7142213491252052637L;

						@Override
						public void focus(FieldEvents.FocusEvent event) {
							Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_GATEWAY6"), Notification.Type.TRAY_NOTIFICATION);
						}
					});
				}
			}
		}

		if (usersLanSetting.getDnsMode().equals(NetworkSettingMode.MANUAL.name())) {
			// A null primary DNS is rejected outright. DNS errors only change the style and add no
			// focus tooltip, unlike the IPv4 and IPv6 errors.
			if (primaryDns.getValue() == null) {
				tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_DNS1") + "\n";
				primaryDns.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
			} else if (!Validate.validateIPV6(primaryDns.getValue().toString())) {
				if (!Validate.validateIPV4(primaryDns.getValue().toString())) {
					tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_DNS1") + "\n";
					primaryDns.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
				}

			}
			// The secondary server is optional: an empty string skips the check. Otherwise it uses
			// the same IPv6-or-IPv4 rule as the primary. Domain name and tertiary server are never
			// validated here.
			if (!secondaryDns.getValue().equals("")) {
				if (!Validate.validateIPV6(secondaryDns.getValue().toString())) {
					if (!Validate.validateIPV4(secondaryDns.getValue().toString())) {
						tip = tip + StrResource.getResourceStr("NETWORK_ERR_INVALID_DNS2") + "\n";
						secondaryDns.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
					}
				}
			}
		}

		// All errors are shown together in one error notification, one per line, and the caller
		// gets null instead of a partial setting.
		if (tip.length() != 0) {
			Notification.show(tip, Notification.Type.ERROR_MESSAGE);
			logger.warn(LogMarkerId.USER_INPUT, "[getInputValues] Inputed value is incorrect");
			return null;
		} else {
			// Every field is copied whatever its mode, so a group that is not MANUAL passes on
			// what the state checks left there: the restored initial values or empty strings.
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
			logger.info(LogMarkerId.USER_INPUT,
					"[getInputValues] Inputed values : " + usersLanSetting.getIpv4Address() + ", " + usersLanSetting.getIpv4Prefix() + ", "
							+ usersLanSetting.getIpv4DefaultGateway() + ", " + usersLanSetting.getIpv6Address() + ", "
							+ usersLanSetting.getIpv6Prefix() + ", " + usersLanSetting.getIpv6DefaultGateway() + ", "
							+ usersLanSetting.getDnsDomainName() + ", " + usersLanSetting.getPrimaryDns() + ", "
							+ usersLanSetting.getSecondaryDns() + ", " + usersLanSetting.getTertiaryDns());
			return usersLanSetting;
		}
	}

	/**
	 * Display error message.
	 * 
	 * @param errorCode
	 */
	public void displayError(int errorCode) {

		/*
		 * get error code -> field
		 */
		NetworkSet2ErrorHandler errorHandler = new NetworkSet2ErrorHandler(errorCode);
		// The handler splits the numeric code into an interface factor and an item factor. Only
		// the user-LAN interface is handled here.
		NetworkSet2ErrorFactor interFace = errorHandler.getErrorInterface();
		NetworkSet2ErrorFactor item = errorHandler.getErrorItem();
		NetworkSettingVaadinTextField errorField;
		// Reset on every call so that a stale key from an earlier error cannot reach a new
		// listener.
		tooltipRsc = null;
		errorField = null;
		// Errors for any other interface return before the notification, so nothing is shown or
		// logged for them.
		if (interFace != NetworkSet2ErrorFactor.IF_USER) {
			return;
		}
		// Maps the failing item to its text field and tooltip resource key. Items without a case
		// leave errorField null, so only the general error notification appears.
		switch (item) {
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
		// The DNS items mark the field but leave tooltipRsc null, so the later null check adds no
		// focus listener for them.
		case ITEM_DNS_DOMAIN:
			errorField = domainName;
			/* needless to tooltipRsc setting */
			break;
		case ITEM_DNS_PRIMARY:
			errorField = primaryDns;
			/* needless to tooltipRsc setting */
			break;
		case ITEM_DNS_SECONDARY:
			errorField = secondaryDns;
			/* needless to tooltipRsc setting */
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

		/*
		 * if errorField is not null, display error caption
		 */
		String description = "";
		// The handler's detailed message is included only when a field could be identified;
		// otherwise the notification shows an empty description.
		if (errorField != null) {
			description = description + errorHandler.getErrorMessage();
		}

		/*
		 * change field style
		 */
		if (errorField != null) {
			errorField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);

			/*
			 * if tooltipRsc is not null, add listener
			 */
			if (tooltipRsc != null) {
				// This listener shows the text for whatever tooltipRsc holds at focus time. Unlike
				// getInputValues, displayError does not remove earlier listeners before adding
				// one.
				errorField.addFocusListener(new FieldEvents.FocusListener() {
					private static final long serialVersionUID = -3714000931520444087L;

					@Override
					public void focus(FieldEvents.FocusEvent event) {
						Notification.show(StrResource.getResourceStr(tooltipRsc), Notification.Type.TRAY_NOTIFICATION);
					}
				});
			}
		}

		/*
		 * display error caption
		 */
		String errorMessage = StrResource.getResourceStr("NETWORK_ERR_USERSLAN_CHANGE");
		// The generic change-failed title and the detail description appear together in one error
		// notification, and the detail is also logged.
		logger.warn(LogMarkerId.USER_OUTPUT, "[displayError] Failed to apply User's LAN Setting (" + description + ")");
		Notification.show(errorMessage, description, Notification.Type.ERROR_MESSAGE);
	}

	/**
	 * Reset all textfield's colour.
	 */
	public void resetTextfieldCSS() {
		// Clears the incorrect-input style on every field these group methods cover; tertiaryDns
		// is not among them.
		resetIPV4TextfieldCSS();
		resetIPV6TextfieldCSS();
		resetDNSTextfieldCSS();
	}

	/**
	 * Remove all focus listener.
	 */
	public void removeIncorrectTextfieldFocusListener() {
		// Calls the group removers in the same IPv4, IPv6 and DNS order as resetTextfieldCSS.
		removeIPV4IncorrectTextfieldFocusListener();
		removeIPV6IncorrectTextfieldFocusListener();
		removeDNSIncorrectTextfieldFocusListener();
	}

	/**
	 * Reset textfield's colour(for IPV4).
	 */
	public void resetIPV4TextfieldCSS() {
		// removeStyleName is called whether or not the style is present, so these resets can run
		// at any time.
		ipV4Address.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
		ipV4PrefixLength.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
		ipV4DefaultGateway.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
	}

	/**
	 * Reset textfield's colour(for IPV6).
	 */
	public void resetIPV6TextfieldCSS() {
		ipV6Address.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
		ipV6PrefixLength.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
		ipV6DefaultGateway.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
	}

	/**
	 * Reset textfield's colour(for DNS).
	 */
	public void resetDNSTextfieldCSS() {
		// The DNS reset covers domain, primary and secondary, matching the fields that validation
		// and displayError can mark.
		domainName.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
		primaryDns.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
		secondaryDns.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
	}

	/**
	 * Remove IPV4 focus listener.
	 */
	public void removeIPV4IncorrectTextfieldFocusListener() {
		// Each block removes at most one focus listener from its field: the first one returned by
		// getListeners, and only if the field has any.
		if (ipV4Address.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			ipV4Address.removeFocusListener((FieldEvents.FocusListener) (ipV4Address.getListeners(FieldEvents.FocusEvent.class).iterator().next()));
		}
		if (ipV4PrefixLength.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			ipV4PrefixLength.removeFocusListener((FieldEvents.FocusListener) (ipV4PrefixLength.getListeners(FieldEvents.FocusEvent.class).iterator().next()));
		}
		if (ipV4DefaultGateway.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			ipV4DefaultGateway.removeFocusListener((FieldEvents.FocusListener) (ipV4DefaultGateway.getListeners(FieldEvents.FocusEvent.class).iterator().next()));
		}
	}

	/**
	 * Remove IPV6 focus listener.
	 */
	public void removeIPV6IncorrectTextfieldFocusListener() {
		if (ipV6Address.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			ipV6Address.removeFocusListener((FieldEvents.FocusListener) (ipV6Address.getListeners(FieldEvents.FocusEvent.class).iterator().next()));
		}
		if (ipV6PrefixLength.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			ipV6PrefixLength.removeFocusListener((FieldEvents.FocusListener) (ipV6PrefixLength.getListeners(FieldEvents.FocusEvent.class).iterator().next()));
		}
		if (ipV6DefaultGateway.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			ipV6DefaultGateway.removeFocusListener((FieldEvents.FocusListener) (ipV6DefaultGateway.getListeners(FieldEvents.FocusEvent.class).iterator().next()));
		}
	}

	/**
	 * Remove DNS focus listener.
	 */
	public void removeDNSIncorrectTextfieldFocusListener() {
		// Only primary and secondary servers are cleared here, so a listener added to domainName
		// is not removed by this method.
		if (primaryDns.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			primaryDns.removeFocusListener((FieldEvents.FocusListener) (primaryDns.getListeners(FieldEvents.FocusEvent.class).iterator().next()));
		}
		if (secondaryDns.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			secondaryDns.removeFocusListener((FieldEvents.FocusListener) (secondaryDns.getListeners(FieldEvents.FocusEvent.class).iterator().next()));
		}
	}

	/**
	 * Set enabled state for all field.
	 */
	private void initUsersLanTextField() {

		/*
		 * color reset
		 */
		resetTextfieldCSS();
		// Styles and tooltips from the previously shown interface are dropped before the new
		// interface's values are loaded.
		removeIncorrectTextfieldFocusListener();

		/*
		 * enable
		 */
		setEnableIpv4Input(true);
		setReadOnlyIpv4Input(false);
		setEnableIpv6Input(true);
		setReadOnlyIpv6Input(false);
		setEnableDnsInput(true);
		setReadOnlyDnsInput(false);
	}

	/**
	 * Init for selected interface change.
	 * 
	 * @param usersLanSetting
	 *            User's LAN setting values.
	 */
	public void init(UsersLanSetting usersLanSetting) {
		// Called each time a different interface is selected, which resets the form to that
		// interface's stored setting.
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
		/*
		 * textfield init
		 */
		initUsersLanTextField();

		/*
		 * initial value
		 */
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

		/*
		 * IF name
		 */
		String ifName = usersLanSetting.getName();
		// An empty interface name is shown as "N/A" instead of a blank label. Null is not handled
		// here, because isEmpty is called directly.
		if (ifName.isEmpty()) {
			ifNameLabel.setValue("N/A");
		} else {
			ifNameLabel.setValue(usersLanSetting.getName());
		}

		/*
		 * MAC Address
		 */
		String macAddress = usersLanSetting.getMacAddress();
		if (macAddress.isEmpty()) {
			macAddressLabel.setValue("N/A");
		} else {
			macAddressLabel.setValue(macAddress);
		}

		/*
		 * IPV4
		 */
		ipV4Address.setValue(usersLanSetting.getIpv4Address());
		ipV4PrefixLength.setValue(usersLanSetting.getIpv4Prefix());
		ipV4DefaultGateway.setValue(usersLanSetting.getIpv4DefaultGateway());

		/*
		 * IPV6
		 */
		ipV6Address.setValue(usersLanSetting.getIpv6Address());
		ipV6PrefixLength.setValue(usersLanSetting.getIpv6Prefix());
		ipV6DefaultGateway.setValue(usersLanSetting.getIpv6DefaultGateway());

		/*
		 * DNS
		 */
		domainName.setValue(usersLanSetting.getDnsDomainName());
		primaryDns.setValue(usersLanSetting.getPrimaryDns());
		secondaryDns.setValue(usersLanSetting.getSecondaryDns());
		tertiaryDns.setValue(usersLanSetting.getTertiaryDns());

		// Kept apart from tertiaryDnsInitValue because dnsNetworkSettingModeStateCheck refills the
		// tertiary field from this value in DHCP mode.
		tertiaryDnsAddress = usersLanSetting.getTertiaryDns();

		/*
		 * IPV4 mode
		 */
		String ipv4Mode = usersLanSetting.getIpv4Mode();
		// An empty stored mode falls back to OFF. For example, ipv4Mode "" selects OFF and logs a
		// warning, and that OFF then differs from the empty ipV4ModeInitValue, so the IPv4
		// listener clears the fields.
		if (ipv4Mode.isEmpty()) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[init] IPv4 mode is null");
			ipV4ModeComboBox.setValue(NetworkSettingMode.OFF.name());
		} else {
			ipV4ModeComboBox.setValue(ipv4Mode);
		}

		/*
		 * IPV6 mode
		 */
		String ipv6Mode = usersLanSetting.getIpv6Mode();
		if (ipv6Mode.isEmpty()) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[init] IPv6 mode is null");
			ipV6ModeComboBox.setValue(NetworkSettingMode.OFF.name());
		} else {
			ipV6ModeComboBox.setValue(ipv6Mode);
		}

		/*
		 * DNS mode
		 */
		String dnsMode = usersLanSetting.getDnsMode();
		// The DNS combo may still be read-only from the previous interface's DHCP or OFF state,
		// and a read-only field rejects setValue.
		dnsModeComboBox.setReadOnly(false);
		if (dnsMode.isEmpty()) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[init] DNS mode is null");
			dnsModeComboBox.setValue(NetworkSettingMode.OFF.name());
		} else {
			dnsModeComboBox.setValue(dnsMode);
		}

		/*
		 * check DNS mode
		 */
		v4AndV6NetworkSettingModeStateCheck();
		dnsNetworkSettingModeStateCheck();
	}

	/**
	 * IPV4 or IPV6 network setting mode state check.
	 * 
	 * @param actionSource
	 *            User's event type
	 */
	public void v4AndV6NetworkSettingModeStateCheck(String actionSource) {
		/*
		 * textfield's properties decided by selected IPV4 mode
		 */
		if (actionSource.equals("IPV4")) {
			// The fields must be writable before setValue is called, because read-only fields
			// reject new values. The no-argument check called at the end sets the final read-only
			// state.
			setReadOnlyIpv4Input(false);
			/*
			 * value change action when value of mode combo box isn't equal to the initial vaule
			 */
			if (Objects.equals(ipV4ModeComboBox.getValue(), ipV4ModeInitValue)) {
				ipV4Address.setValue(ipV4AddressInitValue);
				ipV4PrefixLength.setValue(ipV4PrefixLengthInitValue);
				ipV4DefaultGateway.setValue(ipV4DefaultGatewayInitValue);
			} else {
				ipV4Address.setValue("");
				ipV4PrefixLength.setValue("");
				ipV4DefaultGateway.setValue("");
			}
			/*
			 * textfield's properties decided by selected IPV6 mode
			 */
		} else if (actionSource.equals("IPV6")) {
			setReadOnlyIpv6Input(false);
			/*
			 * value change action when value of mode combo box isn't equal to the initial vaule
			 */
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
		// Any other actionSource skips the restore step and only updates the DNS choices and the
		// field flags.
		v4AndV6NetworkSettingModeStateCheck();
	}

	/**
	 * IPV4 or IPV6 or DNS network setting mode state check.
	 */
	public void v4AndV6NetworkSettingModeStateCheck() {
		/*
		 * in case of IPV4 or IPV6 mode is DHCP
		 */
		if (Objects.equals(ipV4ModeComboBox.getValue(), NetworkSettingMode.DHCP.name()) || Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.DHCP.name())) {
			// If either address family uses DHCP, DNS is forced to DHCP as the only item and
			// locked. The combo must be made writable first so that its items and value can be
			// replaced.
			dnsModeComboBox.setReadOnly(false);
			dnsModeComboBox.removeAllItems();
			dnsModeComboBox.addItem(NetworkSettingMode.DHCP.name());
			dnsModeComboBox.setValue(NetworkSettingMode.DHCP.name());
			dnsModeComboBox.setReadOnly(true);
			/*
			 * in case of both IPV4 and IPV6 mode are OFF
			 */
		} else if (Objects.equals(ipV4ModeComboBox.getValue(), NetworkSettingMode.OFF.name()) && Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.OFF.name())) {
			// If both families are OFF, DNS is reduced to a locked OFF choice.
			dnsModeComboBox.setReadOnly(false);
			dnsModeComboBox.removeAllItems();
			dnsModeComboBox.addItem(NetworkSettingMode.OFF.name());
			dnsModeComboBox.setValue(NetworkSettingMode.OFF.name());
			dnsModeComboBox.setReadOnly(true);
		} else {
			/*
			 * in case of IPV4 or IPV6 mode is not OFF or DHCP
			 */
			String currentMode;
			/*
			 * set value OFF when value of mode combo box is equal to NetworkSettingMode.DHCP.name() or is null
			 */
			if (dnsModeComboBox.getValue() == null || Objects.equals(dnsModeComboBox.getValue(), NetworkSettingMode.DHCP.name())) {
				// A DHCP or empty DNS selection is not among the rebuilt items, so it becomes OFF.
				// For example, IPv4 MANUAL with IPv6 AUTO and DNS previously DHCP gives DNS OFF,
				// while DNS MANUAL stays MANUAL.
				currentMode = NetworkSettingMode.OFF.name();
			} else {
				currentMode = dnsModeComboBox.getValue().toString();
			}
			// In this branch the DNS combo is left editable, so the user can choose between OFF
			// and MANUAL.
			dnsModeComboBox.setReadOnly(false);
			dnsModeComboBox.removeAllItems();
			dnsModeComboBox.addItem(NetworkSettingMode.OFF.name());
			dnsModeComboBox.addItem(NetworkSettingMode.MANUAL.name());
			dnsModeComboBox.setValue(currentMode);
		}

		/*
		 * in case of IPV4 mode is OFF or manual
		 */
		if (Objects.equals(ipV4ModeComboBox.getValue(), NetworkSettingMode.MANUAL.name())) {
			// Only MANUAL makes the IPv4 fields editable. OFF disables them, and DHCP, the only
			// other IPv4 choice, shows them enabled but read-only.
			setEnableIpv4Input(true);
			setReadOnlyIpv4Input(false);

		} else {
			// OFF only disables the fields and keeps their read-only flag, so the enabled flag
			// alone blocks input in this mode.
			if (Objects.equals(ipV4ModeComboBox.getValue(), NetworkSettingMode.OFF.name())) {
				setEnableIpv4Input(false);
			} else {
				setEnableIpv4Input(true);
				setReadOnlyIpv4Input(true);
			}
		}

		/*
		 * in case of IPV6 mode is OFF or manual
		 */
		if (Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.MANUAL.name())) {
			setEnableIpv6Input(true);
			setReadOnlyIpv6Input(false);
		} else {
			// IPv6 AUTO and DHCP both show the fields enabled but read-only. Any other unexpected
			// value leaves the flags as they were.
			if (Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.OFF.name())) {
				setEnableIpv6Input(false);
			} else if (Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.AUTO.name())) {
				setEnableIpv6Input(true);
				setReadOnlyIpv6Input(true);
			} else if (Objects.equals(ipV6ModeComboBox.getValue(), NetworkSettingMode.DHCP.name())) {
				setEnableIpv6Input(true);
				setReadOnlyIpv6Input(true);
			}
		}
	}

	/**
	 * DNS network setting mode state check. textfield's properties('setReadOnly', 'setEnabled') is set by DNS mode value. in case of 'OFF' readOnly : false enabled : false in case of 'DHCP' readOnly : true enabled : true in case of 'Manual' readOnly : false enabled : true
	 */
	public void dnsNetworkSettingModeStateCheck() {
		// Unlocks the DNS fields so that the restore or clear below can set their values; the mode
		// branches then apply the final flags.
		setReadOnlyDnsInput(false);
		// Same rule as for IPv4 and IPv6: the initial mode restores all four DNS values, and any
		// other mode empties them.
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
		// OFF disables the DNS fields but leaves them writable. A later switch to MANUAL then only
		// needs to enable them again.
		if (Objects.equals(dnsModeComboBox.getValue(), NetworkSettingMode.OFF.name())) {
			setReadOnlyDnsInput(false);
			setEnableDnsInput(false);
		} else if (Objects.equals(dnsModeComboBox.getValue(), NetworkSettingMode.DHCP.name())) {
			/*
			 * currently, only tertiary DNS supports 'DHCP'
			 */
			tertiaryDns.setValue(tertiaryDnsAddress);
			// In DHCP mode the tertiary field shows the address stored by init, and all DNS fields
			// are shown enabled but read-only.
			setReadOnlyDnsInput(true);
			setEnableDnsInput(true);
		} else {
			// The MANUAL branch empties the tertiary field even when the mode equals the initial
			// one, overriding the value restored above. Only the domain and the first two servers
			// are meant for user input here.
			tertiaryDns.setValue("");
			setReadOnlyDnsInput(false);
			setEnableDnsInput(true);
		}
	}

	/**
	 * Set enabled state for IPV4 fields.
	 * 
	 * @param enabled
	 */
	private void setEnableIpv4Input(boolean enabled) {
		// Enabled and read-only are separate flags. The state checks combine them: disabled for
		// OFF, enabled and read-only for automatic modes, enabled and writable for MANUAL.
		ipV4Address.setEnabled(enabled);
		ipV4PrefixLength.setEnabled(enabled);
		ipV4DefaultGateway.setEnabled(enabled);
	}

	/**
	 * Set readonly state for IPV4 fields.
	 * 
	 * @param readOnly
	 */
	private void setReadOnlyIpv4Input(boolean readOnly) {
		ipV4Address.setReadOnly(readOnly);
		ipV4PrefixLength.setReadOnly(readOnly);
		ipV4DefaultGateway.setReadOnly(readOnly);
	}

	/**
	 * Set enabled state for IPV6 fields.
	 * 
	 * @param enabled
	 */
	private void setEnableIpv6Input(boolean enabled) {
		ipV6Address.setEnabled(enabled);
		ipV6PrefixLength.setEnabled(enabled);
		ipV6DefaultGateway.setEnabled(enabled);
	}

	/**
	 * Set readonly state for IPV6 fields.
	 * 
	 * @param readOnly
	 */
	private void setReadOnlyIpv6Input(boolean readOnly) {
		ipV6Address.setReadOnly(readOnly);
		ipV6PrefixLength.setReadOnly(readOnly);
		ipV6DefaultGateway.setReadOnly(readOnly);
	}

	/**
	 * Set enabled state for DNS fields.
	 * 
	 * @param enabled
	 */
	private void setEnableDnsInput(boolean enabled) {
		// Includes tertiaryDns, so OFF mode disables all four DNS fields.
		domainName.setEnabled(enabled);
		primaryDns.setEnabled(enabled);
		secondaryDns.setEnabled(enabled);
		tertiaryDns.setEnabled(enabled);
	}

	/**
	 * Set readonly state for DNS fields.
	 * 
	 * @param readOnly
	 */
	private void setReadOnlyDnsInput(boolean readOnly) {
		domainName.setReadOnly(readOnly);
		primaryDns.setReadOnly(readOnly);
		secondaryDns.setReadOnly(readOnly);
		tertiaryDns.setReadOnly(readOnly);
	}

	/**
	 * Set all components' readonly.
	 * 
	 * @param readOnly
	 *            true = readonly
	 */
	public void setReadOnlyAll(boolean readOnly) {
		// Locks or unlocks the three mode combos together with every text field. A later state
		// check can change the DNS combo's read-only state again.
		ipV4ModeComboBox.setReadOnly(readOnly);
		ipV6ModeComboBox.setReadOnly(readOnly);
		dnsModeComboBox.setReadOnly(readOnly);
		setReadOnlyIpv4Input(readOnly);
		setReadOnlyIpv6Input(readOnly);
		setReadOnlyDnsInput(readOnly);
	}

}
