/*
 * Shows one network interface's name and MAC address read-only and lets the user edit the first
 * three octets of its IPv4 address, with the last octet and a fixed "/24" prefix shown as separate
 * labels. init() fills the fields from a MvsLanSetting by splitting the stored address at its last
 * dot. getInputValues() validates the edited octets and returns a MANUAL-mode setting, or null
 * after marking the field and showing an error. displayError() reacts to an error code returned
 * after applying settings. setReadOnlyAll(true) folds the labels back into the text field for
 * display.
 */
package com.draratro.xwc.gui.wizard.layout.network;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorFactor;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorHandler;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.network.model.NetworkSettingMode;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.custom.Validate;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

public class WizardMVSLANLayout extends VerticalLayout {

	private static final long serialVersionUID = 2092847708454999056L;

	protected static CustomLogger logger = new CustomLogger(WizardMVSLANLayout.class);

	private Label ifNameLabel;
	private Label macAddressLabel;

	/**
	 * Holds only the address up to its last dot, e.g. "192.168.10"; the last octet and prefix live
	 * in the two labels below.
	 */
	private TextField ipv4AddressField;
	/**
	 * Shows the last octet including its leading dot, e.g. ".7"; getInputValues ignores it and
	 * always appends ".1".
	 */
	private Label ipv4AddressLastByte;
	private Label ipv4Prefix;

	/**
	 * Prefix text shown beside the address; it is not part of any value returned by
	 * getInputValues.
	 */
	private static String IPV4_PREFIX = "/24";

	public WizardMVSLANLayout() {
		
		setSpacing(true);
		setMargin(true);

		// Three columns: caption in column 0, a ":" separator in column 1 (added by the loop
		// below) and the value label in column 2.
		final GridLayout gridLayout = new GridLayout(3, 2);
		addComponent(gridLayout);
		gridLayout.setSpacing(true);
		gridLayout.addComponent(new Label("I/F Name"), 0, 0);
		ifNameLabel = new Label();
		gridLayout.addComponent(ifNameLabel, 2, 0);

		gridLayout.addComponent(new Label("MAC Address"), 0, 1);
		macAddressLabel = new Label();
		gridLayout.addComponent(macAddressLabel, 2, 1);

		for (int i = 0; i < 2; i++) {
			gridLayout.addComponent(new Label(":"), 1, i);
		}

		final Label ipv4AddressLabel = new Label("IPv4 Address/Prefix Length:");
		this.addComponent(ipv4AddressLabel);

		final HorizontalLayout ipv4AddressArea = new HorizontalLayout();
		this.addComponent(ipv4AddressArea);
		ipv4AddressField = new TextField();
		ipv4AddressField.setWidth(LayoutSize.NETWORK_LAYOUT_MVSLAN_IPV4_FIELD_WIDTH, Unit.PIXELS);
		ipv4AddressLastByte = new Label();
		ipv4Prefix = new Label(IPV4_PREFIX);
		ipv4AddressArea.addComponent(ipv4AddressField);
		ipv4AddressArea.addComponent(ipv4AddressLastByte);
		ipv4AddressArea.addComponent(ipv4Prefix);
	}

	private void resetTextFieldCSS() {
		ipv4AddressField.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
	}

	/**
	 * Removes at most one listener, the first one the field reports, so a tooltip listener left by
	 * an earlier failed check or by displayError is dropped before a new check may add another.
	 */
	private void removeIncorrectTextfieldFocusListener() {
		if (ipv4AddressField.getListeners(FieldEvents.FocusEvent.class).size() > 0) {
			ipv4AddressField.removeFocusListener((FieldEvents.FocusListener) ipv4AddressField
					.getListeners(FieldEvents.FocusEvent.class).iterator().next());
		}

	}

	/**
	 * Clears any previous error marking first, so a field that is now valid loses its highlight
	 * and tooltip. On success returns a new setting; on failure returns null, and the caller
	 * treats null as "do not apply".
	 */
	public MvsLanSetting getInputValues() {
		logger.info(LogMarkerId.USER_INPUT, "[getInputValues] Get input values");
		resetTextFieldCSS();
		removeIncorrectTextfieldFocusListener();
		MvsLanSetting mvsLanSetting = new MvsLanSetting();
		String tip = "";

		if (Validate.validateIPV4((ipv4AddressField.getValue()).toString() + ".1") == false) {
			tip += StrResource.getResourceStr("NETWORK_ERR_INVALID_IPV4");
			ipv4AddressField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
			// Focusing the marked field later shows the IPv4 input tip as a tray notification.
			ipv4AddressField.addFocusListener(new FieldEvents.FocusListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void focus(FieldEvents.FocusEvent event) {
					Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_IPV4"),
							Notification.Type.TRAY_NOTIFICATION);
				}
			});
		}

		if (tip.length() == 0) {
			mvsLanSetting.setIpv4Mode(NetworkSettingMode.MANUAL.name());
			// The stored address always ends in ".1" here; the caller replaces the last octet
			// before comparing or applying.
			mvsLanSetting.setIpv4Address((ipv4AddressField.getValue()).toString() + ".1");
			logger.info(LogMarkerId.USER_INPUT, "[getInputValues] Inputed values : "
					+ mvsLanSetting.getIpv4Address());

			return mvsLanSetting;
		} else {
			Notification.show(tip, Notification.Type.ERROR_MESSAGE);
			logger.warn(LogMarkerId.USER_INPUT, "[getInputValues] Inputed value is incorrect");
		}
		return null;
	}

	/**
	 * The code is decoded into an interface and an item; nothing happens unless the interface is
	 * the MVS one. Only an IPv4-address item marks the field, but any MVS error is logged and
	 * shown with the handler's message.
	 */
	public void displayError(int errorCode) {

		final NetworkSet2ErrorHandler errorHandler = new NetworkSet2ErrorHandler(errorCode);
		final NetworkSet2ErrorFactor interFace = errorHandler.getErrorInterface();
		final NetworkSet2ErrorFactor item = errorHandler.getErrorItem();

		if (interFace == NetworkSet2ErrorFactor.IF_MVS) {
			if (item == NetworkSet2ErrorFactor.ITEM_IPV4_ADDR) {
				ipv4AddressField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
				ipv4AddressField.addFocusListener(new FieldEvents.FocusListener() {
					private static final long serialVersionUID = 4528139915898653188L;

					@Override
					public void focus(FieldEvents.FocusEvent event) {
						Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_IPV4"),
								Notification.Type.TRAY_NOTIFICATION);
					}
				});
			}

			String description = "";
			description = errorHandler.getErrorMessage();
			logger.warn(LogMarkerId.USER_OUTPUT,
					"[run] Failed to apply MVS LAN Setting (" + description + ")");
			Notification.show(StrResource.getResourceStr("NETWORK_ERR_MVSLAN_CHANGE"),
					description, Notification.Type.ERROR_MESSAGE);
		}

	}

	/**
	 * The name and MAC labels show "N/A" for empty values.
	 */
	public void init(MvsLanSetting mvsLanSetting) {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		String ifName = mvsLanSetting.getName();
		if (ifName.isEmpty()) {
			ifNameLabel.setValue("N/A");
		} else {
			ifNameLabel.setValue(mvsLanSetting.getName());
		}

		String macAddress = mvsLanSetting.getMacAddress();
		if (macAddress.isEmpty()) {
			macAddressLabel.setValue("N/A");
		} else {
			macAddressLabel.setValue(macAddress);
		}

		String ipv4Address = mvsLanSetting.getIpv4Address();
		String ipv4AddressLast = ".1";
		if (ipv4Address.isEmpty() == false && ipv4Address.lastIndexOf(".") != -1) {
			ipv4AddressLast = ipv4Address.substring(ipv4Address.lastIndexOf("."));
			ipv4Address = ipv4Address.substring(0, ipv4Address.lastIndexOf("."));
		} else {
			ipv4Address = "";
		}

		resetTextFieldCSS();

		// Set Editable
		setReadOnlyAll(false);
		// The field is made editable just before this, because a read-only Vaadin field rejects
		// setValue.
		ipv4AddressField.setValue(ipv4Address);
		ipv4AddressLastByte.setValue(ipv4AddressLast);
		ipv4Prefix.setValue(IPV4_PREFIX);

		// A mode other than MANUAL is reported and the field marked, but the split values stay in
		// the fields for editing.
		if (!NetworkSettingMode.MANUAL.name().equals(mvsLanSetting.getIpv4Mode())) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[MVSLANLayout.init] MVS LAN IPv4 mode is not manual.");
			Notification.show(StrResource.getResourceStr("NETWORK_ERR_MVSLAN_CURRENT"),
						Notification.Type.ERROR_MESSAGE);
			logger.warn(LogMarkerId.USER_OUTPUT, "[init] Current MVS LAN Settings is incorrect (mode : "
					+ mvsLanSetting.getIpv4Mode() + ")");
			ipv4AddressField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
		}

	}

	public void setReadOnlyAll(boolean readOnly) {
		if (readOnly) {
			ipv4AddressField.setValue(ipv4AddressField.getValue() + ipv4AddressLastByte.getValue()
					+ ipv4Prefix.getValue());
			ipv4AddressLastByte.setValue("");
			ipv4Prefix.setValue("");
		}
		ipv4AddressField.setReadOnly(readOnly);
	}

}
