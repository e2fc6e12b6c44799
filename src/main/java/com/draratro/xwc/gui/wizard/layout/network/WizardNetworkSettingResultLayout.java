package com.draratro.xwc.gui.wizard.layout.network;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.gui.common.StrResource;

/**
 * Display wizard network result page layout. This layout is based on
 * {@link WizardNetworkSettingLayout}, shown read-only with a result message.
 */
public class WizardNetworkSettingResultLayout extends WizardNetworkSettingLayout
{
    /**
     * Result page of the network wizard step: both LAN sections are filled by the base init and
     * then left read-only.
     */
    private static final long serialVersionUID = 4160879783933806918L;

    protected static CustomLogger logger = new CustomLogger( WizardNetworkSettingResultLayout.class );

    @Override
    public void init()
    {
        logger.info( LogMarkerId.USER_OUTPUT, "[init] init layout" ); //$NON-NLS-1$

        // init USERS LAN setting
        super.usersLanLayout.setReadOnlyAll( false );
        // Each section is made editable only while super.init() runs and is locked again right
        // after. As a result, super.init() runs twice, once per section.
        super.init();
        super.usersLanLayout.setReadOnlyAll( true );

        // init MVS LAN setting
        super.mvsLanLayout.setReadOnlyAll( false );
        super.init();
        super.mvsLanLayout.setReadOnlyAll( true );

        // Set after both init calls, so this is the label's final value here.
        super.messageLabel.setValue( StrResource.getResourceStr( "WIZARD_MSG_NETWORK_RESULT" ) ); //$NON-NLS-1$
    }

    /**
     * The settings are read-only on this page, so nothing is applied; it only moves on.
     */
    @Override
    public void apply()
    {
        // fire next event
        this.fireNextEvent();
    }

}
