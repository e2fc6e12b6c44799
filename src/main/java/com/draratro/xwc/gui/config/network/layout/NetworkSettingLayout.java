/*
 * Builds the top-level network settings screen: a host name row with its own Apply button,
 * followed by panels for the User's LAN and MVS LAN layouts. The NetworkConfig comes from a Spring
 * bean in the constructor and is used both to apply the host name and to read all current
 * settings. Both child layouts get this layout as their parent so they can call init after a
 * successful change. The constructor only builds components; init must be called to load the host
 * name and pass each LAN setting to its child layout.
 */
package com.draratro.xwc.gui.config.network.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.network.NetworkConfig;
import com.draratro.xwc.config.network.model.HostName;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.network.model.NetworkSettingMode;
import com.draratro.xwc.config.network.model.UsersLanSetting;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.custom.NetworkSettingVaadinTextField;
import com.draratro.xwc.gui.config.network.custom.Validate;
import com.draratro.xwc.gui.config.network.service.NetworkServices;
import com.vaadin.event.FieldEvents.FocusEvent;
import com.vaadin.event.FieldEvents.FocusListener;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Notification.Type;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

/**
 * Class  :<jp>ネットワーク設定レイアウト</jp><en>Network setting layout</en>.<br>
 * <br>
 */
public class NetworkSettingLayout extends VerticalLayout {

    /**
     * One logger is shared by all instances and their anonymous listeners.
     */
    protected static CustomLogger logger = new CustomLogger(NetworkSettingLayout.class);

    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = -1202462235743188817L;

    /** Network configuration manager. */
    private NetworkConfig networkConfig;

    /** Title of the network setting. */
    private Label networkSetting;

    /** Hostname Label. */
    private Label hostNameLabel;

    /** Hostname layout. */
    private HorizontalLayout hostNameLayout = new HorizontalLayout();

    /** Hostname Field. */
    private NetworkSettingVaadinTextField hostNameField;

    /** Button to apply new hostname. */
    private Button apply;

    /** User's LAN panel. */
    private Panel usersLanPanel;

    /** MVS LAN panel. */
    private Panel mvsLanPanel;

    /** User's LAN layout. */
    private UsersLANLayout usersLANLayout;

    /** MVS LAN layout. */
    private MVSLANLayout mvsLANLayout;

    /**
     * Constructor.<br>
     * <br>
     */
    public NetworkSettingLayout() {
        // Get Service that exists as bean.
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        NetworkServices networkServices = (NetworkServices) helper.getBean("networkServices");
        // The NetworkConfig is fetched once here and kept for every later host name apply and
        // every init.
        this.networkConfig = networkServices.getNetworkConfig();

        setSpacing(true);
        setMargin(true);

        // Each child layout receives this layout so it can call init() after its own successful
        // apply.
        this.usersLANLayout = new UsersLANLayout(this);
        this.mvsLANLayout = new MVSLANLayout(this);
        this.usersLanPanel = new Panel("User's LAN");
        this.mvsLanPanel = new Panel("MVS LAN");
        this.networkSetting = new Label("<h1>" + "Network Setting" + "</h1>");
        this.hostNameLabel = new Label("Host Name:");
        // HTML content mode lets the h1 tags in the title render as a heading instead of literal
        // text.
        this.networkSetting.setContentMode(ContentMode.HTML);
        this.hostNameField = new NetworkSettingVaadinTextField();
        this.apply = new Button("Apply");

        //Set component
        this.hostNameLayout.setSpacing(true);
        this.hostNameLayout.addComponent(hostNameLabel);
        this.hostNameLayout.addComponent(hostNameField);
        this.hostNameLayout.addComponent(apply);

        addComponent(networkSetting);
        addComponent(hostNameLayout);
        this.usersLanPanel.setContent(usersLANLayout);
        this.mvsLanPanel.setContent(mvsLANLayout);
        addComponent(usersLanPanel);
        addComponent(mvsLanPanel);

        //Applyボタンにリスナー追加.
        this.apply.addClickListener(new Button.ClickListener() {
            /**
             * SerialVersionUID.
             */
            private static final long serialVersionUID = -6034142173056703176L;

            @Override
            public void buttonClick(ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[apply] Button is clicked");
                logger.info(LogMarkerId.USER_INPUT, "[apply] Hostname input value: " + hostNameField.getValue().toString());
                // 入力チェック.
                if (!Validate.validateHostname(hostNameField.getValue().toString())) {
                    // An invalid host name marks the field and adds a tooltip focus listener. No
                    // request is sent.
                    hostNameField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    hostNameField.addFocusListener(new FocusListener() {
                        /**
                         * SerialVersionUID.
                         */
                        private static final long serialVersionUID = -5437922361619343866L;
                        @Override
                        public void focus(final FocusEvent event) {
                            Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_HOSTNAME"), Type.TRAY_NOTIFICATION);
                        }
                    });
                    Notification.show(StrResource.getResourceStr("NETWORK_ERR_INVALID_HOSTNAME"), Type.ERROR_MESSAGE);
                } else {
                    // A valid host name clears the invalid-input style and its tooltip listeners
                    // before the apply request is started.
                    hostNameField.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                    // Every focus listener that an earlier refusal added is removed here.
                    for (Object listener : hostNameField.getListeners(FocusEvent.class)) {
                        hostNameField.removeFocusListener((FocusListener) listener);
                    }

                    new ProgressWindowController(StrResource.getResourceStr("NETWORK_PROGRESS_HOSTNAME")) {

                        @Override
                        public void doMainProcess() {
                            // ret is never reassigned, so the Runnable below can read it as an
                            // effectively final local.
                            int ret = networkConfig.applyNewHostName(new HostName(hostNameField.getValue().toString()));
                            UI.getCurrent().access(new Runnable() {
                                @Override
                                public void run() {
                                    // 0 means success, and the whole screen is reloaded through
                                    // init.
                                    if (ret == 0) {
                                        logger.info(LogMarkerId.USER_OUTPUT, "[run] Succeeded to apply Hostname");
                                        Notification.show(StrResource.getResourceStr("NETWORK_SUCCESS_HOSTNAME_CHANGE"), Type.HUMANIZED_MESSAGE);
                                        NetworkSettingLayout.this.init();
                                    } else {
                                        logger.warn(LogMarkerId.USER_OUTPUT, "[NetworkSettingLayout] Failed to apply Hostname(error : " + ret + ")");
                                        // Any nonzero result marks the field again and restores
                                        // the tooltip listener that was removed before the
                                        // request.
                                        hostNameField.addStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
                                        hostNameField.addFocusListener(new FocusListener() {
                                            /**
                                             * SerialVersionUID.
                                             */
                                            private static final long serialVersionUID = -2394932255063354082L;
                                            @Override
                                            public void focus(final FocusEvent event) {
                                                Notification.show(StrResource.getResourceStr("NETWORK_TOOLTIP_HOSTNAME"), Type.TRAY_NOTIFICATION);
                                            }
                                        });

                                        // Code 420 shows the same invalid host name message as the
                                        // local check. Other codes show a general change failure.
                                        if (ret == 420) {
                                            Notification.show(StrResource.getResourceStr("NETWORK_ERR_INVALID_HOSTNAME"), Type.ERROR_MESSAGE);
                                        } else {
                                            Notification.show(StrResource.getResourceStr("NETWORK_ERR_HOSTNAME_CHANGE"), Type.ERROR_MESSAGE);
                                        }
                                    }
                                }
                            });
                        }
                    }.showProgressWindow();
                }
            }
        });
    }

    /**
     * Initialize the layout.
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        // error becomes true if either setting cannot be read, and one notification reports it
        // after both child layouts are filled.
        boolean error = false;
        //get User's LAN Setting
        UsersLanSetting usersLanSetting = this.networkConfig.getUsersLanSettingByNetwork2();
        if (usersLanSetting == null) {
            // A missing User's LAN setting is replaced by one with IPv4, IPv6 and DNS modes set to
            // OFF, so the child layout still receives an object.
            usersLanSetting = new UsersLanSetting();
            usersLanSetting.setIpv4Mode(NetworkSettingMode.OFF.name());
            usersLanSetting.setIpv6Mode(NetworkSettingMode.OFF.name());
            usersLanSetting.setDnsMode(NetworkSettingMode.OFF.name());
            error = true;
        }

        //get MVS LAN Setting
        MvsLanSetting mvsLanSetting = this.networkConfig.getMvsLanSettingByNetwork2();
        if (mvsLanSetting == null) {
            // A missing MVS LAN setting gets an OFF IPv4 mode. Because OFF is not MANUAL,
            // MVSLANLayout.init also shows its own current-setting error.
            mvsLanSetting = new MvsLanSetting();
            mvsLanSetting.setIpv4Mode(NetworkSettingMode.OFF.name());
            error = true;
        }

        // The error style is cleared before the field is refilled with the host name read from the
        // system, not the last typed value.
        hostNameField.removeStyleName(CustomizeStyles.TEXTFIELD_INPUT_INCORRECT);
        hostNameField.setValue(this.networkConfig.getHostNameFromSystem());
        this.usersLANLayout.init(usersLanSetting);
        this.mvsLANLayout.init(mvsLanSetting);

        // Both child layouts are initialized before this check, so the screen is filled even when
        // a setting could not be read.
        if (error) {
            Notification.show(StrResource.getResourceStr("NETWORK_ERR_INITIALIZE"), Type.ERROR_MESSAGE);
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get network settings");
        }
    }

}
