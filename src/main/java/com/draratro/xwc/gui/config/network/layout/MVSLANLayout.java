/*
 * Shows the MVS LAN interface's name, MAC address and IPv4 address, and lets the user change that
 * address. The user edits only the first three octets; the fourth octet is taken from the SCS
 * module's group ID, and the prefix is always shown as /24. Apply checks the input, refreshes the
 * module configuration, builds the full address and opens a YES/NO confirmation dialog. YES sends
 * the address to the network configuration, and on success the parent layout reloads everything,
 * which calls init(MvsLanSetting) on this layout again. Before any value is shown, the parent must
 * call init.
 */
package com.draratro.xwc.gui.config.network.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorFactor;
import com.draratro.xwc.config.network.error.NetworkSet2ErrorHandler;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.network.model.NetworkSettingMode;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.custom.Validate;
import com.draratro.xwc.gui.config.network.service.NetworkServices;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.event.FieldEvents.FocusEvent;
import com.vaadin.event.FieldEvents.FocusListener;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Notification.Type;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * Class  :<jp>MVS LANレイアウト</jp><en>MVS LAN layout</en>.<br>
 * <br>
 */
public class MVSLANLayout extends VerticalLayout {

    /**
     * One logger is shared by all instances and by the inner dialog and listeners, so every log
     * line carries this class's name.
     */
    protected static CustomLogger logger = new CustomLogger(MVSLANLayout.class);

    /** SerialVersionUID. */
    private static final long serialVersionUID = 2092847708454999056L;

    /** Label of the interface name. */
    private Label ifNameLabel = new Label("I/F Name:");

    /** Label of the MAC address. */
    private Label macAddressLabel = new Label("MAC Address:");

    /** Button to apply new MVS LAN setting. */
    private Button apply = new Button("Apply");

    /** Label of the IPv4 address. */
    private Label ipv4AddressLabel = new Label("IPv4 Address/Prefix Length:");

    /** Label of the IPv4 address last byte. */
    private Label ipv4AddressLastLabel;

    /** Field of the IPv4 address first 3 bytes. */
    private TextField ipv4AddressField = new TextField();

    /**
     * Class  :<jp>MVS LAN設定ダイアログ</jp><en>MVS LAN setting dialog</en>.<br>
     * Sub-class
     * <br>
     */
    private class MVSLanSettingDialog extends Window {

        /** SerialVersionUID. */
        private static final long serialVersionUID = -5094952128442830801L;

        /** IPv4 address. */
        private String ipv4Address;

        /** Message box. */
        private Label messageLabel;

        /**
         * Constructor.
         * @param parentLayout network setting layout.
         */
        public MVSLanSettingDialog(final NetworkSettingLayout parentLayout) {
            // The dialog is modal and cannot be dragged, closed or resized, so the user has to
            // answer YES or NO before going back to the layout.
            setModal(true);
            setDraggable(false);
            setClosable(false);
            setResizable(false);

            // The message label sits above a centred row holding the YES and NO buttons.
            VerticalLayout mainContent = new VerticalLayout();
            setContent(mainContent);

            // Message content
            messageLabel = new Label("", ContentMode.PREFORMATTED);

            mainContent.setSpacing(true);
            mainContent.setMargin(true);
            mainContent.addComponent(messageLabel);

            // Buttons
            HorizontalLayout dialogLayout = new HorizontalLayout();
            mainContent.addComponent(dialogLayout);
            mainContent.setComponentAlignment(dialogLayout, Alignment.MIDDLE_CENTER);

            dialogLayout.setSpacing(true);
            Button okButton = new Button("YES");
            Button noButton = new Button("NO");
            dialogLayout.addComponents(okButton, noButton);

            // Add event listener to yes button.
            okButton.addClickListener(new Button.ClickListener() {
                /** SerialVersionUID. */
                private static final long serialVersionUID = -4916075313102413139L;
                @Override
                public void buttonClick(ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[buttonClick] Yes button is clicked");
                    // The confirmation dialog is closed before the progress window opens, so it
                    // does not stay on screen over the progress window.
                    close();

                    new ProgressWindowController(StrResource.getResourceStr("NETWORK_PROGRESS_MVSLAN")) {

                        @Override
                        public void doMainProcess() {
                            // The result is copied into the final finalResult below, so the
                            // anonymous Runnable can read it.
                            int result = 0;

                            // The network services bean is looked up from the Spring context each
                            // time YES is pressed, not kept in a field.
                            SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
                            NetworkServices networkServices = (NetworkServices) helper.getBean("networkServices");
                            final MvsLanSetting mvsLanSetting = new MvsLanSetting();
                            mvsLanSetting.setIpv4Address(ipv4Address);

                            result = networkServices.getNetworkConfig().applyNewMvsLanSetting(mvsLanSetting);

                            final int finalResult = result;
                            // The UI update runs inside UI.access, which holds the Vaadin session
                            // lock while notifications are shown and components change.
                            UI.getCurrent().access(new Runnable() {
                                @Override
                                public void run() {
                                    // 0 means success, -2 a DHCP server failure, -3 a chrony
                                    // failure and -4 both of these. Any other code is decoded by
                                    // displayError.
                                    if (finalResult == 0) {
                                        logger.info(LogMarkerId.USER_OUTPUT, "[run] Succeed to apply MVS LAN Setting");
                                        Notification.show(StrResource.getResourceStr("NETWORK_SUCCESS_MVSLAN_CHANGE"), Type.HUMANIZED_MESSAGE);
                                        // parentLayout.init() reloads the host name and both LAN
                                        // layouts, so this layout's field and labels show the
                                        // newly applied address.
                                        parentLayout.init();
                                    } else if (finalResult == -2) {
                                        logger.warn(LogMarkerId.USER_OUTPUT, "[run] Failed to change DHCP Server Setting (errno =" + finalResult + ")");
                                        Notification.show(StrResource.getResourceStr("NETWORK_ERR_DHCP_CHANGE"), Type.ERROR_MESSAGE);
                                    } else if (finalResult == -3) {
                                        logger.warn(LogMarkerId.USER_OUTPUT, "[run] Failed to change chrony Setting (errno =" + finalResult + ")");
                                        Notification.show(StrResource.getResourceStr("NETWORK_ERR_CHRONY_CHANGE"), Type.ERROR_MESSAGE);
                                    } else if (finalResult == -4) {
                                        logger.warn(LogMarkerId.USER_OUTPUT, "[run] Failed to change DHCP Server Setting and chrony Settings.(errno =" + finalResult + ")");
                                        // Code -4 joins the DHCP and chrony messages with a
                                        // newline into a single error notification.
                                        Notification.show(StrResource.getResourceStr("NETWORK_ERR_DHCP_CHANGE") + "\n" + StrResource.getResourceStr("NETWORK_ERR_CHRONY_CHANGE"), Type.ERROR_MESSAGE);
                                    } else {
                                        // On this path the field may be marked as invalid. Its
                                        // focus listener is removed on the next Apply click.
                                        displayError(finalResult);
                                    }
                                }
                            });
                        }
                    }.showProgressWindow();
                }
            });

            // Add event listener to no button.
            noButton.addClickListener(new Button.ClickListener() {
                /** SerialVersionUID. */
                private static final long serialVersionUID = -2487642787240754599L;
                @Override
                public void buttonClick(ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[buttonClick] No button is clicked");
                    // NO only closes the dialog. The address stored in it is replaced on the next
                    // successful Apply.
                    close();
                }
            });
        }

        /**
         * Set new IPv4 address.
         * @param ipv4Address new IPv4 address.
         */
        public void setIpv4Address(final String ipv4Address) {
            // The value is kept for the YES handler, and the same value is placed between the
            // prefix and suffix resource strings to make the question shown to the user.
            this.ipv4Address = ipv4Address;
            this.messageLabel.setValue(StrResource.getResourceStr("NETWORK_MVSLAN_CHANGE_DIALOG_PREFIX") + ipv4Address + StrResource.getResourceStr("NETWORK_MVSLAN_CHANGE_DIALOG_SUFFIX"));
        }

    }

    /**
     * Constructor.<br>
     * <br>
     */
    public MVSLANLayout(final NetworkSettingLayout parentLayout) {
        // The field holds only three octets, so its width comes from a dedicated layout constant.
        this.ipv4AddressField.setWidth(LayoutSize.NETWORK_LAYOUT_MVSLAN_IPV4_FIELD_WIDTH, Sizeable.Unit.PIXELS);

        setSpacing(true);
        setMargin(true);
        addComponent(ifNameLabel);
        addComponent(macAddressLabel);
        HorizontalLayout ipv4AddressArea = new HorizontalLayout();
        // ".1" is shown until init replaces it with the last octet of the current address.
        ipv4AddressLastLabel = new Label(".1");
        Label ipv4Prefix = new Label("/24");
        ipv4AddressArea.addComponent(this.ipv4AddressField);
        ipv4AddressArea.addComponent(this.ipv4AddressLastLabel);
        ipv4AddressArea.addComponent(ipv4Prefix);
        addComponent(ipv4AddressLabel);
        addComponent(ipv4AddressArea);
        addComponent(apply);

        // One dialog is made per layout and reused for every Apply; its address and message are
        // reset each time.
        final MVSLanSettingDialog dialog = new MVSLanSettingDialog(parentLayout);

        // ApplyボタンにClickListenerを設定する.
        apply.addClickListener(new Button.ClickListener() {
            /** SerialVersionUID. */
            private static final long serialVersionUID = 6962148210609548053L;

            @Override
            public void buttonClick(ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[apply] Button is clicked");
                // The raw field value is logged before any validation.
                logger.info(LogMarkerId.USER_OUTPUT, "[apply] MVSLAN IPv4 address input value: " + ipv4AddressField.getValue().toString());
                // The focus listeners of an earlier refusal or failure are removed first.
                for (Object listener : ipv4AddressField.getListeners(FocusEvent.class)) {
                    ipv4AddressField.removeFocusListener((FocusListener) listener);
                }

                // 入力チェック.
                if (!Validate.validateIPV4(ipv4AddressField.getValue().toString() + ".0")) {
                    Notification.show(StrResource.getResourceStr("NETWORK_ERR_INVALID_IPV4"), Type.ERROR_MESSAGE);
                    ipv4AddressField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    // The focus listener shows the IPv4 input tooltip each time the user returns
                    // to the marked field.
                    ipv4AddressField.addFocusListener(new FocusListener() {
                        /** SerialVersionUID. */
                        private static final long serialVersionUID = -1311861463110744398L;
                        @Override
                        public void focus(final FocusEvent event) {
                            Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_IPV4"), Type.TRAY_NOTIFICATION);
                        }
                    });
                } else {
                    // The field passed the check, so any earlier invalid-input style is cleared.
                    ipv4AddressField.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    // SCSモジュールの番号を取得する.
                    final String ipv4Address = ipv4AddressField.getValue().toString() + ".";

                    // The trailing dot added to ipv4Address above lets the group ID be appended
                    // directly as the fourth octet.
                    new ProgressWindowController(StrResource.getResourceStr("SYSCONF_PROGRESS_UPDATE")) {

                        @Override
                        public void doMainProcess() {
                            SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
                            SystemConfigServices systemConfigServices = (SystemConfigServices) helper.getBean("systemConfigServices");
                            ModuleConfigManager moduleConfigManager = systemConfigServices.getModuleConfigManager();

                            // The module configuration DB is refreshed before the SCS module is
                            // read. If the refresh fails, control falls through to the group ID
                            // error below.
                            if (!moduleConfigManager.updateModuleConfigDB()) {
                                logger.warn(LogMarkerId.USER_OUTPUT, "[doMainProcess] Failed to update module config DB");
                            } else {
                                // Check parameter
                                Module scs = moduleConfigManager.getScsModule();
                                if (scs != null) {

                                    short groupId = scs.getGroupId();
                                    logger.info(LogMarkerId.USER_OUTPUT, "[doMainProcess] SCS Group ID is " + groupId + ". Set " + ipv4Address + groupId + " to MVS LAN.");
                                    // The dialog's address and message are set before the dialog
                                    // is shown, so YES applies exactly the address displayed.
                                    dialog.setIpv4Address(ipv4Address + groupId);
                                    UI.getCurrent().access(new Runnable() {
                                        @Override
                                        public void run() {
                                            // close() first removes the dialog if it is still
                                            // attached from an earlier Apply, so addWindow
                                            // attaches it only once.
                                            dialog.close();
                                            UI.getCurrent().addWindow(dialog);
                                        }
                                    });
                                    // Returning here skips the error notification, which is only
                                    // for a failed DB refresh or a missing SCS module.
                                    return;

                                } else {
                                    logger.warn(LogMarkerId.USER_OUTPUT, "[doMainProcess] SCS module info does not exist.");
                                }
                            }

                            // Both failure paths end here with one notification whose cause is
                            // that the group ID could not be obtained.
                            UI.getCurrent().access(new Runnable() {
                                @Override
                                public void run() {
                                    Notification.show(StrResource.getResourceStr("NETWORK_ERR_MVSLAN_CHANGE"), StrResource.getResourceStr("NETWORK_ERR_CAUSE_GET_GROUP_ID"), Type.ERROR_MESSAGE);
                                }
                            });
                        }
                    }.showProgressWindow();

                }
            }
        });
    }

    /**
     * Display error in the layout.
     */
    private void displayError(int errorCode) {
        // The handler splits the numeric code into an interface factor, an item factor and a
        // message text.
        NetworkSet2ErrorHandler errorHandler = new NetworkSet2ErrorHandler(errorCode);

        NetworkSet2ErrorFactor interFace = errorHandler.getErrorInterface();
        NetworkSet2ErrorFactor item = errorHandler.getErrorItem();
        // The field is marked only when the error points at the IPv4 address of the MVS interface.
        // Other failures show just the message.
        if (interFace == NetworkSet2ErrorFactor.IF_MVS && item == NetworkSet2ErrorFactor.ITEM_IPV4_ADDR) {
            ipv4AddressField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
            ipv4AddressField.addFocusListener(new FocusListener() {
                /** SerialVersionUID. */
                private static final long serialVersionUID = -4168676604294878465L;

                @Override
                public void focus(final FocusEvent event) {
                    Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_IPV4"), Type.TRAY_NOTIFICATION);
                }
            });
        }

        String description = "";
        // The initial empty string is always overwritten by the handler's message before it is
        // logged and shown.
        description = errorHandler.getErrorMessage();
        logger.warn(LogMarkerId.USER_OUTPUT, "[run] Failed to apply MVS LAN Setting (" + description + ")");

        //エラーメッセージを表示
        Notification.show(StrResource.getResourceStr("NETWORK_ERR_MVSLAN_CHANGE"), description, Type.ERROR_MESSAGE);
    }

    /**
     * Initialize layout.
     * @param mvsLanSetting MVS LAN Setting
     */
    public void init(final MvsLanSetting mvsLanSetting) {
        // init may be called many times, so each step below resets state that an earlier call or a
        // failed Apply could have left.
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        String ifName = mvsLanSetting.getName();
        // An empty interface name is shown as "N/A" rather than leaving the label blank.
        if (ifName.isEmpty()) {
            this.ifNameLabel.setValue("I/F Name: N/A");
        } else {
            this.ifNameLabel.setValue("I/F Name: " + mvsLanSetting.getName());
        }

        String macAddress = mvsLanSetting.getMacAddress();
        // An empty MAC address is shown as "N/A" in the same way.
        if (macAddress.isEmpty()) {
            this.macAddressLabel.setValue("MAC Address: N/A");
        } else {
            this.macAddressLabel.setValue("MAC Address: " + macAddress);
        }

        String ipv4Address = mvsLanSetting.getIpv4Address();
        String ipv4AddressLast = ".1";
        if (!ipv4Address.isEmpty() && ipv4Address.lastIndexOf(".") != -1) {
            ipv4AddressLast = ipv4Address.substring(ipv4Address.lastIndexOf("."));
            ipv4Address = ipv4Address.substring(0, ipv4Address.lastIndexOf("."));
        } else {
            ipv4Address = "";
        }

        // The invalid-input style is cleared before the new values are loaded, so an earlier error
        // mark does not remain.
        ipv4AddressField.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        ipv4AddressField.setValue(ipv4Address);
        ipv4AddressLastLabel.setValue(ipv4AddressLast);

        // Any mode other than MANUAL, including a null mode, is reported as an error. The values
        // loaded above stay in the field, which is marked as invalid.
        if (!NetworkSettingMode.MANUAL.name().equals(mvsLanSetting.getIpv4Mode())) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[MVSLANLayout.init] MVS LAN IPv4 mode is not manual.");
            Notification.show(StrResource.getResourceStr("NETWORK_ERR_MVSLAN_CURRENT"), Type.ERROR_MESSAGE);
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] Current MVS LAN Settings is incorrect (mode : " + mvsLanSetting.getIpv4Mode() + ")");
            ipv4AddressField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        }
    }
}
