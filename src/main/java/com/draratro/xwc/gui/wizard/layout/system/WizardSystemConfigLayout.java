/*
 * Displays the SCS MAC address, the group ID and one UnitDataLayout panel per unit, filled from
 * the module configuration database. Both init and the Reload button run the same progress window,
 * whose main process asks moduleConfigManager to update the database and then, through UI.access,
 * redraws the page from data read for the Calendar taken at the start of that run. When the update
 * fails, an error notification is shown and the page keeps its old content. When the data read
 * back is missing or has no units, the page is cleared and an error is shown.
 */
package com.draratro.xwc.gui.wizard.layout.system;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.GroupModuleData;
import com.draratro.xwc.config.system.model.UnitModuleData;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.system.layout.UnitDataLayout;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.Calendar;
import java.util.List;

public class WizardSystemConfigLayout extends VerticalLayout
{
    private static final long serialVersionUID = -7578448079904276910L;

    protected static CustomLogger logger = new CustomLogger( WizardSystemConfigLayout.class );

    private Label groupIdLabel;

    private Label scsMacAddressLabel;

    /**
     * One entry per unit, with index i holding unit ID i+1; built in the constructor and refilled
     * by initSystemConfigLayout or clearLayout.
     */
    private UnitDataLayout[] unitDataLayoutArray;

    private ModuleConfigManager moduleConfigManager;

    /**
     * SCS group ID from the last successful load, reset to -1 at the start of each
     * initSystemConfigLayout call.
     */
    private short groupId = -1;

    /**
     * Shared by init and the Reload button so both run the same update-and-redraw sequence.
     */
    private ProgressWindowController updateProgress;

    public WizardSystemConfigLayout()
    {
        this.setSpacing( true );
        this.setMargin( true );

        // Title
        this.addComponent( new Label( "<h1>System Config</h1>", ContentMode.HTML ) ); //$NON-NLS-1$
        this.addComponent( new Label( StrResource.getResourceStr( "WIZARD_MSG_SYSCONF_RESULT" ) ) ); //$NON-NLS-1$

        // Line break
        final Label space = new Label( "<br>" ); //$NON-NLS-1$
        space.setContentMode( ContentMode.HTML );
        this.addComponent( space );

        this.updateProgress = new ProgressWindowController( StrResource.getResourceStr( "SYSCONF_PROGRESS_UPDATE" ) ) //$NON-NLS-1$
        {
            @Override
            public void doMainProcess()
            {
                // The time is taken before the database update and passed on, so the config read
                // and every unit's error lines use this same Calendar.
                final Calendar calendar = Calendar.getInstance();
                if ( moduleConfigManager.updateModuleConfigDB() )
                {
                    // Layout changes are wrapped in UI.access, which runs them with the session
                    // locked.
                    UI.getCurrent().access( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            initSystemConfigLayout( calendar );
                        }
                    } );

                    logger.info(
                        LogMarkerId.USER_OUTPUT,
                        "[doMainProcess] Succeeded to update systemconfig database" ); //$NON-NLS-1$
                }
                else
                {
                    // On failure only a notification is shown; the labels and unit panels keep
                    // what they showed before.
                    UI.getCurrent().access( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Notification.show( StrResource.getResourceStr( "SYSCONF_ERR_UPDATE" ), Notification.Type.ERROR_MESSAGE ); //$NON-NLS-1$    
                        }
                    } );
                    logger.warn(
                        LogMarkerId.USER_OUTPUT,
                        "[doMainProcess] Failed to update systemconfig database" ); //$NON-NLS-1$
                }

            }
        };

        // doMainProcess reads moduleConfigManager only when it runs, so it sees the value set here
        // even though the controller was created above.
        final SpringContextHelper helper = new SpringContextHelper( VaadinServlet.getCurrent().getServletContext() );
        final SystemConfigServices systemConfigServices =
            (SystemConfigServices)helper.getBean( "systemConfigServices" ); //$NON-NLS-1$
        this.moduleConfigManager = systemConfigServices.getModuleConfigManager();

        // SCS
        final Panel scsPanel = new Panel( "SCS" ); //$NON-NLS-1$
        this.addComponent( scsPanel );
        scsPanel.addStyleName( "borderless" ); //$NON-NLS-1$

        final VerticalLayout scsLayout = new VerticalLayout();
        scsLayout.setMargin( true );
        scsPanel.setContent( scsLayout );

        this.scsMacAddressLabel = new Label( "MAC :" ); //$NON-NLS-1$
        scsLayout.addComponent( this.scsMacAddressLabel );
        this.groupIdLabel = new Label( "Group ID : " ); //$NON-NLS-1$
        scsLayout.addComponent( this.groupIdLabel );

        // Unit
        final Panel unitPanel = new Panel( "Unit Config" ); //$NON-NLS-1$
        this.addComponent( unitPanel );
        unitPanel.addStyleName( "borderless" ); //$NON-NLS-1$

        final HorizontalLayout unitDataArea = new HorizontalLayout();
        unitPanel.setContent( unitDataArea );
        unitDataArea.setSpacing( true );
        unitDataArea.setMargin( true );

        // NUM_UNIT panels are built once here; later loads only refill them and never add or
        // remove panels.
        this.unitDataLayoutArray = new UnitDataLayout[UnitDataModel.NUM_UNIT];
        for ( int i = 0; i < UnitDataModel.NUM_UNIT; i++ )
        {
            // Unit IDs are 1-based: index 0 shows Unit1, index 1 shows Unit2, and so on.
            final short unitId = (short)( i + 1 );
            final Panel panel = new Panel( "Unit" + unitId ); //$NON-NLS-1$

            final VerticalLayout panelLayout = new VerticalLayout();
            panelLayout.setMargin( true );

            this.unitDataLayoutArray[i] = new UnitDataLayout( (short)( i + 1 ) );

            panelLayout.addComponent( this.unitDataLayoutArray[i] );
            panel.setContent( panelLayout );
            unitDataArea.addComponent( panel );
        }

        final Panel buttonPanel = new Panel( " " ); //$NON-NLS-1$
        this.addComponent( buttonPanel );
        buttonPanel.addStyleName( "borderless" ); //$NON-NLS-1$
        final HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setSpacing( true );
        buttonLayout.setMargin( true );
        buttonPanel.setContent( buttonLayout );

        final Button updateButton = new Button( "Reload" ); //$NON-NLS-1$
        buttonLayout.addComponent( updateButton );
        // Reload runs the same progress window as init, so it repeats the database update before
        // redrawing.
        updateButton.addClickListener( new Button.ClickListener()
        {
            private static final long serialVersionUID = -1636582179631050224L;

            @Override
            public void buttonClick( Button.ClickEvent event )
            {
                logger.info( LogMarkerId.USER_INPUT, "[updateButton] Button is clicked" ); //$NON-NLS-1$

                // update systemconfig data
                WizardSystemConfigLayout.this.updateProgress.showProgressWindow();
            }
        } );

    }

    public void init()
    {
        logger.info( LogMarkerId.USER_OUTPUT, "[init] init layout" ); //$NON-NLS-1$

        // The redraw happens only after the database update succeeds, inside the progress window's
        // main process, not directly here.
        this.updateProgress.showProgressWindow();
    }

    /**
     * Fills the SCS labels and unit panels from the database data for the given Calendar, which
     * doMainProcess passes as the time taken before its update.
     */
    public void initSystemConfigLayout( Calendar calendar )
    {
        logger.info( LogMarkerId.USER_OUTPUT,
            "[initSystemConfigLayout] Initialize SystemConfigLayout" ); //$NON-NLS-1$

        // get system config
        final GroupModuleData groupModuleData = this.moduleConfigManager.getModuleConfigDataFromDB( calendar );

        // Reset first so that a failed load never leaves the group ID from an earlier load.
        this.groupId = -1;
        // Both a null result and an empty unit list take the clearing branch. A non-empty list
        // must hold at least NUM_UNIT entries, since the loop below reads indexes 0 to NUM_UNIT-1
        // and get throws IndexOutOfBoundsException for a shorter list.
        if ( groupModuleData != null && !groupModuleData.getUnitModuleDataList().isEmpty() )
        {
            // set SCS data
            this.scsMacAddressLabel.setValue( "MAC : " + groupModuleData.getScs().getMacAddress() ); //$NON-NLS-1$
            this.groupId = groupModuleData.getScs().getGroupId();
            this.groupIdLabel
                .setValue( "Group ID : " + Short.toString( this.groupId ) ); //$NON-NLS-1$

            // set Unit data
            final List<UnitModuleData> unitModuleDataList = groupModuleData.getUnitModuleDataList();

            for ( int i = 0; i < UnitDataModel.NUM_UNIT; i++ )
            {
                UnitModuleData unitModuleData = unitModuleDataList.get( i );
                // Error lines are fetched per unit with its 1-based ID and the same Calendar as
                // the config data.
                List<Integer> errorLineList = this.moduleConfigManager.getErrorLines(
                    (short)( i + 1 ), calendar );
                this.unitDataLayoutArray[i].init( unitModuleData, errorLineList );
            }
        }
        else
        {
            // The two cases are told apart only in the log; the user sees the same notification
            // either way.
            if ( groupModuleData == null )
            {
                logger.warn( LogMarkerId.USER_OUTPUT,
                    "[initSystemConfigLayout] groupModuleData is null" ); //$NON-NLS-1$
            }
            else if ( groupModuleData.getUnitModuleDataList().isEmpty() )
            {
                logger.warn( LogMarkerId.USER_OUTPUT,
                    "[initSystemConfigLayout] unitModuleDataList is empty" ); //$NON-NLS-1$
            }

            // clear layout
            this.clearLayout();
            // show notification
            Notification.show( StrResource.getResourceStr( "SYSCONF_ERR_GET_CONFIG" ), Notification.Type.ERROR_MESSAGE ); //$NON-NLS-1$
        }
    }

    /**
     * Resets both SCS labels to placeholder text and passes null data and null error lines to
     * every unit panel.
     */
    private void clearLayout()
    {
        this.scsMacAddressLabel.setValue( "MAC : Not Found" ); //$NON-NLS-1$
        this.groupIdLabel.setValue( "Group ID :" ); //$NON-NLS-1$
        for ( int i = 0; i < UnitDataModel.NUM_UNIT; i++ )
        {
            this.unitDataLayoutArray[i].init( null, null );
        }
    }

}
