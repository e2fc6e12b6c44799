/*
 * Changes the SCS module's group ID from a wizard page and moves the MVS LAN IPv4 address to
 * match. The constructor fetches module and network configuration from Spring beans and fills a
 * combo box with IDs 1 to UnitDataModel.NUM_GROUP, which init preselects from the current SCS
 * group ID. apply opens a modal YES/NO dialog carrying the chosen ID, and YES runs changeGroupId
 * inside a progress window. changeGroupId changes the SCS group ID, then the last dot-separated
 * part of the MVS LAN address, and fires the next wizard event only if both steps succeed;
 * otherwise it shows an error.
 */
package com.draratro.xwc.gui.wizard.layout.system;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.network.NetworkConfig;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.service.NetworkServices;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.draratro.xwc.gui.wizard.layout.WizardContentLayout;
import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class WizardSysConfScsLayout extends WizardContentLayout
{
    private static final long serialVersionUID = -4302659115028816162L;

    protected static CustomLogger logger = new CustomLogger( WizardSysConfScsLayout.class );

    /**
     * Source of the MVS LAN setting that changeGroupId rewrites; fetched once in the constructor.
     */
    private NetworkConfig networkConfig;

    /**
     * Reads the SCS module in init and performs the group ID change in changeGroupId.
     */
    private ModuleConfigManager moduleConfigManager;

    /**
     * Group ID loaded by init, or -1 when no SCS module was found; changeGroupId uses it only in
     * log and error texts as the old value.
     */
    private short groupId;

    /**
     * Holds Short items, so its value is the selected group ID; apply parses it back through
     * toString.
     */
    private ComboBox groupIdComboBox;

    public WizardSysConfScsLayout()
    {
        // Both service beans come from the Spring context of the current Vaadin servlet, so
        // construction relies on VaadinServlet.getCurrent() being available.
        final SpringContextHelper helper = new SpringContextHelper( VaadinServlet.getCurrent().getServletContext() );

        final SystemConfigServices systemConfigServices = (SystemConfigServices)helper.getBean( "systemConfigServices" ); //$NON-NLS-1$
        this.moduleConfigManager = systemConfigServices.getModuleConfigManager();

        final NetworkServices networkServices = (NetworkServices)helper.getBean( "networkServices" ); //$NON-NLS-1$
        this.networkConfig = networkServices.getNetworkConfig();

        // Title
        final Label titleLabel = new Label( "<h1>System Config</h1>" ); //$NON-NLS-1$
        this.addComponent( titleLabel );
        titleLabel.setContentMode( ContentMode.HTML );

        // Wizard message
        this.addComponent( new Label( StrResource.getResourceStr( "WIZARD_MSG_SYSCONF_SCS" ) ) ); //$NON-NLS-1$

        // Line break
        final Label space = new Label( "<br>" ); //$NON-NLS-1$
        space.setContentMode( ContentMode.HTML );
        this.addComponent( space );

        // SCS Panel
        final Panel mainPanel = new Panel( " " ); //$NON-NLS-1$
        this.addComponent( mainPanel );
        mainPanel.addStyleName( "borderless" ); //$NON-NLS-1$

        VerticalLayout mainContent = new VerticalLayout();
        mainPanel.setContent( mainContent );
        mainContent.setSpacing( true );
        mainContent.setMargin( true );

        HorizontalLayout groupIdLayout = new HorizontalLayout();
        mainContent.addComponent( groupIdLayout );
        groupIdLayout.setSpacing( true );
        groupIdLayout.addComponent( new Label( "Group ID : " ) ); //$NON-NLS-1$

        this.groupIdComboBox = new ComboBox();
        // Items are the short values 1 through NUM_GROUP inclusive, the same range init accepts;
        // with NUM_GROUP of 4 the list would be 1, 2, 3, 4.
        for ( short i = 1; i <= UnitDataModel.NUM_GROUP; i++ )
        {
            this.groupIdComboBox.addItem( i );
        }
        groupIdLayout.addComponent( this.groupIdComboBox );
        // Null selection is disallowed so the user cannot clear a chosen ID, though the box holds
        // no value until init or the user selects one.
        this.groupIdComboBox.setNullSelectionAllowed( false );
        this.groupIdComboBox.setWidth( 5.0f, Sizeable.Unit.REM );
        // Group ID change listener
        this.groupIdComboBox.addValueChangeListener( new Property.ValueChangeListener()
        {
            private static final long serialVersionUID = -8471262014998242926L;

            @Override
            public void valueChange( Property.ValueChangeEvent event )
            {
                // The listener only logs the selection; nothing is changed until apply is called.
                if ( WizardSysConfScsLayout.this.groupIdComboBox.getValue() == null )
                {
                    logger.info( LogMarkerId.USER_INPUT, "[groupIdComboBox] Selected : null" ); //$NON-NLS-1$
                }
                else
                {
                    logger.info(
                        LogMarkerId.USER_INPUT,
                        "[groupIdComboBox] Selected : " + WizardSysConfScsLayout.this.groupIdComboBox.getValue().toString() ); //$NON-NLS-1$
                }
            }
        } );

    }

    @Override
    public void init()
    {
        logger.info( LogMarkerId.USER_OUTPUT, "[init] init layout" ); //$NON-NLS-1$

        // The SCS module is asked for on every init rather than cached, so each visit shows its
        // current group ID.
        Module scs = this.moduleConfigManager.getScsModule();
        if ( scs == null )
        {
            Notification.show( StrResource.getResourceStr( "SYSCONF_ERR_SCS_NOT_FOUND" ), Notification.Type.ERROR_MESSAGE ); //$NON-NLS-1$
            logger.warn( LogMarkerId.USER_OUTPUT, "[init] SCS is not found" ); //$NON-NLS-1$
            // -1 marks a missing SCS; the combo box selection is left unchanged in this case.
            this.groupId = -1;
        }
        else
        {
            this.groupId = scs.getGroupId();
            logger.info( LogMarkerId.USER_OUTPUT, "[init] Group ID : " + this.groupId ); //$NON-NLS-1$
            // Only IDs inside the combo box range 1..NUM_GROUP are selected; an out-of-range ID
            // such as 0 leaves the previous selection in place.
            if ( 0 < this.groupId && this.groupId <= UnitDataModel.NUM_GROUP )
            {
                this.groupIdComboBox.select( this.groupId );
            }
        }
    }

    @SuppressWarnings( "serial" )
    private class ScsGroupIdChangeDialog extends Window
    {
        private static final long serialVersionUID = -2455858031561171816L;

        /**
         * Defaults to -1 and must be set through setNewGroupId before the dialog is shown, because
         * the YES handler passes it straight to changeGroupId.
         */
        private short newGroupId = -1;

        public ScsGroupIdChangeDialog()
        {
            // Modal and without a close button, so the user must answer YES or NO before using the
            // page again.
            this.setModal( true );
            this.setDraggable( false );
            this.setClosable( false );
            this.setResizable( false );

            VerticalLayout mainContent = new VerticalLayout();
            this.setContent( mainContent );
            mainContent.setSpacing( true );
            mainContent.setMargin( true );

            mainContent.addComponent( new Label( StrResource.getResourceStr( "WIZARD_DIALOG_GROUP_CHANGE" ),
                ContentMode.PREFORMATTED ) );

            HorizontalLayout dialogLayout = new HorizontalLayout();
            mainContent.addComponent( dialogLayout );
            mainContent.setComponentAlignment( dialogLayout, Alignment.MIDDLE_CENTER );
            dialogLayout.setSpacing( true );

            final Button okButton = new Button( "YES" ); //$NON-NLS-1$
            final Button noButton = new Button( "NO" ); //$NON-NLS-1$
            dialogLayout.addComponents( okButton, noButton );

            okButton.addClickListener( new Button.ClickListener()
            {
                private static final long serialVersionUID = 3702668945820126833L;

                @Override
                public void buttonClick( Button.ClickEvent event )
                {
                    logger.info( LogMarkerId.USER_INPUT, "[buttonClick] Button is clicked" ); //$NON-NLS-1$

                    // The dialog closes first, then the change runs under a progress window whose
                    // doMainProcess calls changeGroupId with the chosen ID.
                    ScsGroupIdChangeDialog.this.close();

                    new ProgressWindowController( StrResource.getResourceStr( "SYSCONF_PROGRESS_GROUP_CHANGE" ) ) //$NON-NLS-1$
                    {
                        @Override
                        public void doMainProcess()
                        {
                            WizardSysConfScsLayout.this.changeGroupId( ScsGroupIdChangeDialog.this.newGroupId );
                        }

                        // Nothing is needed afterwards because changeGroupId itself fires the next
                        // event or shows the error.
                        @Override
                        public void doAfterProcess()
                        {
                            // do nothing
                        }
                    }.showProgressWindow();
                }
            } );

            noButton.addClickListener( new Button.ClickListener()
            {
                private static final long serialVersionUID = 105976198217058289L;

                @Override
                public void buttonClick( Button.ClickEvent event )
                {
                    logger.info( LogMarkerId.USER_INPUT, "[buttonClick] Button is clicked" ); //$NON-NLS-1$

                    // NO only closes the dialog; the group ID and the combo box stay as they were.
                    ScsGroupIdChangeDialog.this.close();
                }
            } );
        }

        /**
         * Called by apply right after construction, before the dialog is added to the UI.
         */
        public void setNewGroupId( short newGroupId )
        {
            this.newGroupId = newGroupId;
        }
    }

    /**
     * Runs two dependent steps: the SCS group ID change through moduleConfigManager, then the MVS
     * LAN IPv4 update, which is attempted only if the first step returns true. The wizard advances
     * only if the second step also succeeds or is not needed, and a failed second step does not
     * undo the first.
     */
    private void changeGroupId( short newGroupId )
    {
        // change scs group id
        if ( this.moduleConfigManager.changeScsGroupId( newGroupId ) )
        {
            // change mvs lan network address
            boolean ipv4Changed = false;

            // A null setting counts as failure: ipv4Changed stays false and an error is shown even
            // though the group ID has already changed.
            final MvsLanSetting mvsLanSetting = this.networkConfig.getMvsLanSettingByNetwork2();
            if ( mvsLanSetting == null )
            {
                logger.warn( LogMarkerId.USER_OUTPUT, "[changeScsGroupId] Failed to get MVS LAN IPv4 address" ); //$NON-NLS-1$
            }
            else
            {
                final String ipv4 = mvsLanSetting.getIpv4Address();
                // Keeps everything up to and including the last dot and appends the new group ID,
                // so a.b.c.7 with group 3 becomes a.b.c.3; with no dot, lastIndexOf gives -1 and
                // the result is just the group ID.
                final String newIpv4 = ipv4.substring( 0, ipv4.lastIndexOf( "." ) + 1 ) + newGroupId; //$NON-NLS-1$
                if ( newIpv4.equals( ipv4 ) )
                {
                    logger.debug( LogMarkerId.INFO, "[changeScsGroupId] No need to change MVS LAN IPv4 address" ); //$NON-NLS-1$
                    // An address already ending in the new ID is treated as success without
                    // calling applyNewMvsLanSetting.
                    ipv4Changed = true;
                }
                else
                {
                    logger.debug( LogMarkerId.INFO, "[changeScsGroupId] Change MVS LAN IPv4 address \"" + ipv4 + "\" to \"" + newIpv4 + "\"" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    mvsLanSetting.setIpv4Address( newIpv4 );
                    // A result of 0 means success; any other value is logged as the error code and
                    // counts as failure.
                    final int result = networkConfig.applyNewMvsLanSetting( mvsLanSetting );
                    if ( result == 0 )
                    {
                        logger.info( LogMarkerId.USER_OUTPUT, "[changeGroupId] Succeeded to change MVS LAN IPv4 Address" ); //$NON-NLS-1$
                        ipv4Changed = true;
                    }
                    else
                    {
                        logger.warn( LogMarkerId.USER_OUTPUT, "[changeGroupId] Failed to change MVS LAN IPv4 Address (error code = " + result + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }

            // Both messages show the old ID from init and the new one, for example "(2 to 3)".
            if ( ipv4Changed )
            {
                logger.info( LogMarkerId.USER_OUTPUT, "[apply] Succeeded to change SCS Group ID (" + this.groupId + " to " + newGroupId + ")" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                // This is the only place the page advances, so after any failure the wizard stays
                // here.
                this.fireNextEvent();
            }
            else
            {
                Notification.show(
                    StrResource.getResourceStr( "SYSCONF_ERR_GROUP_CHANGE" ) + " (" + this.groupId + " to " + newGroupId + ")", Notification.Type.ERROR_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        }
        else
        {
            // The SCS change itself failed, so the MVS LAN address is not touched.
            logger.warn( LogMarkerId.USER_OUTPUT, "[apply] Failed to change SCS Group ID (" + this.groupId + "to " + newGroupId + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
            Notification.show(
                StrResource.getResourceStr( "SYSCONF_ERR_GROUP_CHANGE" ) + " (" + this.groupId + " to " + newGroupId + ")", Notification.Type.ERROR_MESSAGE ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    }

    @Override
    public void apply()
    {
        // With nothing selected, apply does nothing and the wizard stays on this page.
        if ( this.groupIdComboBox.getValue() != null )
        {
            // The item is a Short, so toString followed by parseShort yields the same value.
            final short selectedGroupId = Short.parseShort( this.groupIdComboBox.getValue().toString() );
            // ask for confirmation before changing the group ID
            final ScsGroupIdChangeDialog dialog = new ScsGroupIdChangeDialog();
            dialog.setNewGroupId( selectedGroupId );
            // Adding the window only shows the dialog; the actual change runs later from its YES
            // handler, so apply returns before anything is changed.
            UI.getCurrent().addWindow( dialog );
        }
    }
}
