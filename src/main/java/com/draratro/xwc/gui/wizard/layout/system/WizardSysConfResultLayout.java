/*
 * Shows the wizard's system configuration result page by embedding a WizardSystemConfigLayout in a
 * borderless panel under this page's own title. init hands off to the embedded layout's init,
 * which reloads and redraws the configuration through a progress window. apply only fires the
 * wizard's next event, so this page reads the configuration but does not change it.
 */
package com.draratro.xwc.gui.wizard.layout.system;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.gui.wizard.layout.WizardContentLayout;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

public class WizardSysConfResultLayout extends WizardContentLayout
{
    private static final long serialVersionUID = -5653967668602396725L;

    protected static CustomLogger logger = new CustomLogger( WizardSysConfResultLayout.class );

    /**
     * Embedded configuration view, created once in the constructor and refreshed on each init.
     */
    private WizardSystemConfigLayout systemConfigLayout;

    public WizardSysConfResultLayout()
    {
        // Title
        final Label titleLabel = new Label( "<h1>System Config</h1>" ); //$NON-NLS-1$
        this.addComponent( titleLabel );
        titleLabel.setContentMode( ContentMode.HTML );

        // Line break
        final Label space = new Label( "<br>" ); //$NON-NLS-1$
        space.setContentMode( ContentMode.HTML );
        this.addComponent( space );

        // Main contents
        final Panel mainPanel = new Panel();
        this.addComponent( mainPanel );
        mainPanel.addStyleName( "borderless" ); //$NON-NLS-1$

        // The embedded layout adds its h1 title label as its first child, so removing child 0
        // below drops that duplicate title and keeps only the one added above.
        this.systemConfigLayout = new WizardSystemConfigLayout();
        mainPanel.setContent( this.systemConfigLayout );

        // Delete initial contents
        this.systemConfigLayout.removeComponent( this.systemConfigLayout.getComponent( 0 ) );
    }

    @Override
    public void init()
    {
        logger.info( LogMarkerId.USER_OUTPUT, "[init] initialize layout" ); //$NON-NLS-1$

        this.systemConfigLayout.init();
    }

    @Override
    public void apply()
    {
        this.fireNextEvent();
    }

}
