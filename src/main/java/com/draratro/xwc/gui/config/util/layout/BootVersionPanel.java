/*
 * Builds a panel where the user picks a panel version and a menu version from two combo boxes,
 * then applies both through a BootVersionManager taken from the Spring bean "utilityServices". The
 * constructor only builds the components and listeners, so the boxes stay empty until init() fills
 * them with the manager's version lists and selects the current versions; init() must run before
 * the panel is useful. Clicking Apply passes both selections to changeVersion(). It shows a
 * confirmation dialog on success or an error notification otherwise, then calls init() again so
 * the boxes show what the manager reports.
 */
package com.draratro.xwc.gui.config.util.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.boot.BootVersionManager;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.util.service.UtilityServices;
import com.vaadin.data.Property;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.List;

/**
 * This class is a panel of version changing settings
 */
public class BootVersionPanel extends Panel {

    /**
     * generated serialVersionUID
     */
    private static final long serialVersionUID = -701978936803021714L;

    /**
     * Logger
     */
    private static CustomLogger logger = new CustomLogger(BootVersionPanel.class);

    /**
     * Panel version combo box
     */
    private ComboBox panelVersionBox;

    /**
     * Menu program version combo box
     */
    private ComboBox menuVersionBox;

    /**
     * Constructs this panel
     */
    public BootVersionPanel() {
        super("Software Version Setting");
        setStyleName("borderless");

        // Main layout
        HorizontalLayout panelContent = new HorizontalLayout();
        setContent(panelContent);

        // 2. left :  Software Version setting part
        // 3. right : Button
        GridLayout softwareVersionLayout = new GridLayout(3, 2);
        panelContent.addComponent(softwareVersionLayout);

        // 2
        softwareVersionLayout.setMargin(true);
        softwareVersionLayout.setSpacing(true);
        // panel version
        panelVersionBox = new ComboBox();
        // Stops the user from choosing an empty entry. The box can still have no value when init()
        // cleared it and found no data, which the Apply handler checks for.
        panelVersionBox.setNullSelectionAllowed(false);
        softwareVersionLayout.addComponent(new Label("Panel"), 0, 0);
        softwareVersionLayout.addComponent(new Label(":"), 1, 0);
        softwareVersionLayout.addComponent(panelVersionBox, 2, 0);
        // This listener only logs the selection. It also runs when init() selects a value from
        // code, so those selections appear in the log as user input too.
        panelVersionBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 7964754548280496293L;

            public void valueChange(Property.ValueChangeEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[panelVersionBox] Select : " + event.getProperty().getValue());
            }
        });

        // menu program version
        menuVersionBox = new ComboBox();
        menuVersionBox.setNullSelectionAllowed(false);
        softwareVersionLayout.addComponent(new Label("Menu"), 0, 1);
        softwareVersionLayout.addComponent(new Label(":"), 1, 1);
        softwareVersionLayout.addComponent(menuVersionBox, 2, 1);
        // Same logging-only listener as the panel box. Nothing is applied until Apply is clicked.
        menuVersionBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 8966117559672849656L;

            public void valueChange(Property.ValueChangeEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[menuVersionBox] Select : " + event.getProperty().getValue());
            }
        });

        // 3
        final VersionChangedDialog dialog = new VersionChangedDialog();
        VerticalLayout buttonLayout = new VerticalLayout();
        panelContent.addComponent(buttonLayout);
        buttonLayout.setHeight("100%");
        buttonLayout.setMargin(true);
        // button
        Button applyButton = new Button("Apply");
        buttonLayout.addComponent(applyButton);
        buttonLayout.setComponentAlignment(applyButton, Alignment.BOTTOM_RIGHT);
        applyButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = -4465346699535637068L;

            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[applyButton] Button is clicked");
                // init() selects both boxes from the manager's current versions. A box that init()
                // left empty has no value, which fails like a refused change.
                if (panelVersionBox.getValue() != null && menuVersionBox.getValue() != null
                        && changeVersion(panelVersionBox.getValue().toString(), menuVersionBox.getValue().toString())) {
                    // Vaadin refuses to add a window that is already attached to a UI. Closing
                    // first detaches the dialog if it is still open from an earlier click, so
                    // addWindow does not throw.
                    dialog.close();
                    UI.getCurrent().addWindow(dialog);
                } else {
                    Notification.show(StrResource.getResourceStr("BOOT_VERSION_FAIL_VERSION_CHANGE"), Notification.Type.ERROR_MESSAGE);
                }
                // Runs after both success and failure. It reloads the lists and current versions,
                // so after a refused change the boxes fall back to the manager's actual state
                // instead of keeping the rejected choice.
                init();
            }
        });
    }

    /**
     * Changes panel and menu version
     * 
     * @param panelVersion panel version
     * @param menuVersion menu version
     * @return Whether or not version is changed
     */
    private boolean changeVersion(String panelVersion, String menuVersion) {
        // Both setters are always attempted; a failed panel change does not skip the menu change.
        // For example, if the panel setter succeeds and the menu setter fails, the method returns
        // false and Apply shows the error even though the panel version was changed.
        logger.info(LogMarkerId.USER_INPUT, "[changeVersion] Set versions (panel : " + panelVersion + ", menu : " + menuVersion + ")");
        boolean ret = true;
        // The manager is looked up from the servlet's Spring context on every call rather than
        // kept in a field.
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        UtilityServices utilityServices = (UtilityServices) helper.getBean("utilityServices");
        BootVersionManager bootVersionManager = utilityServices.getBootVersionManager();
        if (!bootVersionManager.setCurrentPanelVersion(panelVersion)) {
            logger.warn(LogMarkerId.CONFIG, "[changeVersion] Failed to set current panel version to " + panelVersion);
            ret = false;
        }
        if (!bootVersionManager.setCurrentMenuVersion(menuVersion)) {
            logger.warn(LogMarkerId.CONFIG, "[changeVersion] Failed to set current menu version to " + menuVersion);
            ret = false;
        }
        return ret;
    }

    /**
     * Initializes contents and components of this class.
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] Initialize layout");
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        UtilityServices utilityServices = (UtilityServices) helper.getBean("utilityServices");
        BootVersionManager bootVersionManager = utilityServices.getBootVersionManager();

        // panel version
        List<String> panelVersionList = bootVersionManager.getPanelVersionList();
        String currentPanelVersion = bootVersionManager.getCurrentPanelVersion();
        // Both boxes are cleared before either list is fetched. If only the menu data is missing,
        // the menu box stays empty while the panel box is refilled.
        panelVersionBox.removeAllItems();
        menuVersionBox.removeAllItems();
        // A null list or a null current version leaves that box with no items and no value. The
        // user sees an error notification, and Apply then fails its null check.
        if (panelVersionList == null || currentPanelVersion == null) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get panel boot version");
            Notification.show(StrResource.getResourceStr("BOOT_VERSION_ERR_GET_PANEL_VERSION"), Notification.Type.ERROR_MESSAGE);
        } else {
            // Items are added in the order the manager returns them, which becomes the drop-down
            // order.
            for (String ver : panelVersionList) {
                panelVersionBox.addItem(ver);
            }
            panelVersionBox.select(currentPanelVersion);
        }

        // menu program version
        List<String> menuVersionList = bootVersionManager.getMenuVersionList();
        String currentMenuVersion = bootVersionManager.getCurrentMenuVersion();
        if (menuVersionList == null || currentMenuVersion == null) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get menu boot version");
            Notification.show(StrResource.getResourceStr("BOOT_VERSION_ERR_GET_MENU_VERSION"), Notification.Type.ERROR_MESSAGE);
        } else {
            for (String ver : menuVersionList) {
                menuVersionBox.addItem(ver);
            }
            menuVersionBox.select(currentMenuVersion);
        }
    }

    /**
     * This class is window for showing the dialog of confirmation 
     * after user changed panel or menu program's version
     */
    private class VersionChangedDialog extends Window {

        /**
         * generated serialVersionUID
         */
        private static final long serialVersionUID = 8594030893821391090L;

        /**
         * Constructs this dialog
         */
        public VersionChangedDialog() {
            // The dialog is modal and fixed in place and size, so the user must press OK before
            // going on.
            setModal(true);
            setDraggable(false);
            setResizable(false);
            VerticalLayout content = new VerticalLayout();
            setContent(content);
            content.setMargin(true);
            content.setSpacing(true);

            Label msg = new Label(StrResource.getResourceStr("BOOT_VERSION_SUCCESS_VERSION_CHANGE"));
            // Preformatted mode keeps the line breaks and spacing of the resource text.
            msg.setContentMode(ContentMode.PREFORMATTED);
            content.addComponent(msg);

            Button okButton = new Button("OK");
            content.addComponent(okButton);
            content.setComponentAlignment(okButton, Alignment.BOTTOM_CENTER);
            okButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = 5659765746725784214L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[okButton] Button is clicked");
                    // Detaching the dialog here lets the Apply handler add the same instance again
                    // on a later success.
                    close();
                }
            });
        }
    }
}
