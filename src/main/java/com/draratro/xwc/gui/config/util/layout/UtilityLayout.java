/*
 * Builds the "Others" settings page: a panel with SCS shutdown and reboot buttons, followed by the
 * boot version panel. Each button opens its own modal YES/NO dialog, and only YES calls the
 * SystemShutdownManager. The constructor fetches the manager once from the Spring bean
 * "utilityServices", and both dialogs reach it through the enclosing instance. The outcome is only
 * logged, never shown to the user. init() reapplies the main content width and calls the version
 * panel's init(); it must run after construction, because the version boxes are empty until then.
 */
package com.draratro.xwc.gui.config.util.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.util.SystemShutdownManager;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.util.service.UtilityServices;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * This class is the layout of utility settings.
 */
public class UtilityLayout extends VerticalLayout {

    /**
     * generated serialVersionUID
     */
    private static final long serialVersionUID = 8452259007562034868L;

    /**
     * Logger
     */
    protected static CustomLogger logger = new CustomLogger(UtilityLayout.class);

    /**
     * OS(Operating system) shutdown manager
     */
    private SystemShutdownManager systemShutdownManager;

    /**
     * Panel of boot program version setting
     */
    private BootVersionPanel bootVersionPanel;

    /**
     * Width of shutdown and reboot buttons (in em)
     */
    private static final int SHUTDOWN_BUTTON_WIDTH = 10;

    /**
     * Constructor
     */
    public UtilityLayout() {

        // Get OS(Operating system) shutdown manager from util service
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        // The bean must be a UtilityServices, or this cast throws ClassCastException and the page
        // cannot be built.
        UtilityServices utilityServices = (UtilityServices)helper.getBean("utilityServices");
        // Kept for the life of this layout and shared by both dialogs' YES handlers.
        this.systemShutdownManager = utilityServices.getSystemShutdownManager();

        // Main layout
        setSpacing(true);
        setMargin(true);
        // The width is read when the layout is built. init() reads it again, so a width that
        // changed since then is applied on the next init().
        setWidth(LayoutSize.getCurrentMainContentWidth(), Unit.PIXELS);

        // Title
        addComponent(new Label("<h1>Others</h1>", ContentMode.HTML));

        // 2. Shut down and Reboot button place
        Panel shutdownPanel = new Panel("System Shutdown/Reboot");
        addComponent(shutdownPanel);
        shutdownPanel.addStyleName("borderless");
        VerticalLayout shutdownLayout = new VerticalLayout();
        shutdownPanel.setContent(shutdownLayout);
        shutdownLayout.setSpacing(true);
        shutdownLayout.setMargin(true);

        // SCS Shutdown button
        Button scsShutdownButton = new Button("SCS Shutdown");
        // Both buttons share this width in em, so they line up in the vertical layout whatever
        // their caption lengths.
        scsShutdownButton.setWidth(SHUTDOWN_BUTTON_WIDTH, Sizeable.Unit.EM);
        shutdownLayout.addComponent(scsShutdownButton);
        // One shutdown dialog is created per layout and reused on every click.
        final ScsShutdownDialog scsShutdownDialog = new ScsShutdownDialog();
        scsShutdownButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 7053752218253312547L;

            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[scsShutdownButton] Button is clicked");
                // Vaadin will not add a window that is already attached. Closing first detaches
                // the dialog if it is still open, so addWindow does not throw on a repeated click.
                scsShutdownDialog.close();
                UI.getCurrent().addWindow(scsShutdownDialog);
            }
        });

        // SCS Reboot button
        Button scsRebootButton = new Button("SCS Reboot");
        scsRebootButton.setWidth(SHUTDOWN_BUTTON_WIDTH, Sizeable.Unit.EM);
        shutdownLayout.addComponent(scsRebootButton);
        // Built once and reused, the same way as the shutdown dialog.
        final ScsRebootDialog scsRebootDialog = new ScsRebootDialog();
        scsRebootButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = -2944883049247601028L;

            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[scsRebootButton] Button is clicked");
                // Closed before being added again, for the same reason as the shutdown dialog.
                scsRebootDialog.close();
                UI.getCurrent().addWindow(scsRebootDialog);
            }
        });
        
        // 3. Software version setting part
        bootVersionPanel = new BootVersionPanel();
        addComponent(bootVersionPanel);
    }

    /**
     * Initialize contents and components of this class
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init");
        // Picks up the current main content width, which may differ from the width used in the
        // constructor.
        setWidth(LayoutSize.getCurrentMainContentWidth(), Unit.PIXELS);

        bootVersionPanel.init();
    }

    /**
     * This class is window for showing SCS shutdown dialog
     */
    private class ScsShutdownDialog extends Window {

        /**
         * generated serialVersionUID
         */
        private static final long serialVersionUID = 740538741134944366L;

        /**
         * Constructor
         */
        public ScsShutdownDialog() {
            super();
            setCaption("SCS shutdown");
            // The dialog is modal, fixed and not resizable, so the user must answer YES or NO
            // before doing anything else on the page.
            setModal(true);
            setDraggable(false);             
            setResizable(false);

            // Main layout
            VerticalLayout mainContent = new VerticalLayout();
            setContent(mainContent);
            mainContent.setSpacing(true);
            mainContent.setMargin(true);

            // Label(Message)
            mainContent.addComponent(new Label(StrResource.getResourceStr("OTHERS_DIALOG_SCS_SHUTDOWN"), ContentMode.PREFORMATTED));

            // Layout of Yes/No dialog button 
            HorizontalLayout dialogLayout = new HorizontalLayout();
            mainContent.addComponent(dialogLayout);
            mainContent.setComponentAlignment(dialogLayout, Alignment.MIDDLE_CENTER);
            dialogLayout.setSpacing(true);
            
            // Yes/No Button in dialog layout
            Button yesButton = new Button("YES");
            Button noButton = new Button("NO");
            // The order of this array puts YES to the left of NO.
            dialogLayout.addComponents(new Component[]{yesButton, noButton});
            yesButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = -174202386993428915L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[yesButton] Button is clicked");
                    // The dialog is closed before the shutdown request, so it is dismissed
                    // whatever the result.
                    close();
                    // shutdownSystem() reports success as a boolean. Both outcomes are only
                    // logged, so a failure gives the user no on-screen message.
                    if (systemShutdownManager.shutdownSystem()) {
                        logger.info(LogMarkerId.USER_OUTPUT, "[buttonClicked] Succeeded to shutdown scs");                        
                    }else {
                        logger.warn(LogMarkerId.USER_OUTPUT, "[buttonClicked] Failed to shutdown scs");                        
                    }
                }
            });

            noButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = -3959021639859034705L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[noButton] Button is clicked");
                    // NO only closes the dialog; nothing is sent to the manager.
                    close();
                }
            });
        }
    }

    /**
     * This class is window for showing SCS reboot dialog
     */
    private class ScsRebootDialog extends Window {

        /**
         * generated serialVersionUID
         */
        private static final long serialVersionUID = 8323406477249570745L;

        /**
         * Constructor
         */
        public ScsRebootDialog() {
            super();
            setCaption("SCS reboot");
            // The reboot dialog has the same modal, fixed setup as the shutdown dialog; only its
            // caption, message key and YES action differ.
            setModal(true);
            setDraggable(false);             
            setResizable(false);

            // Main layout
            VerticalLayout mainContent = new VerticalLayout();
            setContent(mainContent);
            mainContent.setSpacing(true);
            mainContent.setMargin(true);

            // Label(Message)
            mainContent.addComponent(new Label(StrResource.getResourceStr("OTHERS_DIALOG_SCS_REBOOT"), ContentMode.PREFORMATTED));

            // Layout of Yes/No dialog button 
            HorizontalLayout dialogLayout = new HorizontalLayout();
            mainContent.addComponent(dialogLayout);
            mainContent.setComponentAlignment(dialogLayout, Alignment.MIDDLE_CENTER);
            dialogLayout.setSpacing(true);
            
            // Yes/No Button in dialog layout
            Button yesButton = new Button("YES");
            Button noButton = new Button("NO");
            dialogLayout.addComponents(new Component[]{yesButton, noButton});
            yesButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = 5318265516756028976L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[yesButton] Button is clicked");
                    close();
                    // rebootSystem() is the only difference from the shutdown dialog's YES
                    // handler. Its boolean result is likewise only logged.
                    if (systemShutdownManager.rebootSystem()) {
                        logger.info(LogMarkerId.USER_OUTPUT, "[buttonClicked] Succeeded to reboot scs");                        
                    }else {
                        logger.warn(LogMarkerId.USER_OUTPUT, "[buttonClicked] Failed to reboot scs");                        
                    }
                }
            });

            noButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = 8833402374113928948L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[noButton] Button is clicked");
                    // Closing here detaches the dialog, so the reboot button can add this same
                    // instance again later.
                    close();
                }
            });
        }
    }
}
