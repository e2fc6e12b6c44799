/*
 * Wizard step that shows a title, a description and a WizardAllUnitConfigLayout for assigning
 * modules to units. init updates the module configuration database inside a progress window. On
 * success it fills the unit layout from that database and from the available modules; on failure
 * it shows an error notification. apply passes the unit layout's changes on, waits, reports any
 * modules returned as failed, and then advances the wizard through fireNextEvent. The
 * ModuleConfigManager comes from the Spring bean looked up in the constructor.
 */
package com.draratro.xwc.gui.wizard.layout.system.unit;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.draratro.xwc.gui.wizard.layout.WizardContentLayout;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.util.Calendar;
import java.util.List;

public class WizardSysConfAllUnitLayout extends WizardContentLayout {
	private static final long serialVersionUID = 3000302014972897548L;

	protected static CustomLogger logger = new CustomLogger(WizardSysConfAllUnitLayout.class);
	
    private ModuleConfigManager moduleConfigManager;
    private WizardAllUnitConfigLayout unitConfigLayout;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

	public WizardSysConfAllUnitLayout() {

        // Looks up systemConfigServices from the Spring context of the current servlet, so the
        // layout must be built while a current VaadinServlet is available.
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        SystemConfigServices systemConfigServices = (SystemConfigServices)helper.getBean("systemConfigServices");
        
        moduleConfigManager = systemConfigServices.getModuleConfigManager();

        this.setSizeFull();

		// Title
        Label titleLabel = new Label("<h1>System Config</h1>");
        this.addComponent(titleLabel);
        // HTML mode makes the h1 tag render as a heading instead of showing as literal text.
        titleLabel.setContentMode(ContentMode.HTML);
        
		// Description
    	this.addComponent(new Label(StrResource.getResourceStr("WIZARD_MSG_SYSCONF_UNIT")));
		
		Label space = new Label("<br>");
		space.setContentMode(ContentMode.HTML);
		this.addComponent(space);

		// Main
		Panel mainPanel = new Panel(" ");
		this.addComponent(mainPanel);
		
		mainPanel.addStyleName("borderless");
		mainPanel.setSizeFull();
		// Expand ratio 1.0 gives the main panel all the height left after the title, description
		// and spacer labels.
		this.setExpandRatio(mainPanel, 1.0F);
		
		VerticalLayout mainContent = new VerticalLayout();
		mainPanel.setContent(mainContent);
		
		mainContent.setSpacing(true);
		mainContent.setMargin(true);
		mainContent.setSizeFull();
       
		// Unit configuration layout
        unitConfigLayout = new WizardAllUnitConfigLayout();
        mainContent.addComponent(unitConfigLayout);
        mainContent.setExpandRatio(unitConfigLayout, 1.0F);
    }

	//-------------------------------------------------------------------------
    // Override Methods
    //-------------------------------------------------------------------------

    @Override
	public void init() {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

	    // The update runs inside doMainProcess of a ProgressWindowController that shows the update
	    // progress message.
	    new ProgressWindowController(StrResource.getResourceStr("SYSCONF_PROGRESS_UPDATE")) {
	    	@Override
	    	public void doMainProcess() {
				
	    		// Get calendar information before updating the database
            	final Calendar calendar = Calendar.getInstance();

            	// Update system configure database
	    		if (moduleConfigManager.updateModuleConfigDB()) {
	    			// Successfully updated
	    			UI.getCurrent().access(new Runnable() {
                        @Override
                        public void run() {
                        	// Both reads use the calendar taken before the update, so configured
                        	// and available modules are read for the same moment. The UI change is
                        	// wrapped in UI.access so it runs with the UI session locked.
                        	unitConfigLayout.init(moduleConfigManager.getModuleConfigDataFromDB(calendar),
        							              moduleConfigManager.getAvailableModules(calendar));
                        }
	    			});

	    			logger.info(LogMarkerId.USER_OUTPUT, "[doMainProcess] Succeeded to update systemconfig database");
	    		} else {
	    			// Failed to update
	    			UI.getCurrent().access(new Runnable() {
                        @Override
                        public void run() {
                        	Notification.show(StrResource.getResourceStr("SYSCONF_ERR_UPDATE"),
                        					  Notification.Type.ERROR_MESSAGE);
                        }
	    			});

	    			logger.warn(LogMarkerId.USER_OUTPUT, "[doMainProcess] Failed to update systemconfig database");
	    		}
	    	}
	    }.showProgressWindow();
    }

    /*
     * ユニット単位でシステム設定変更を行う
     */
    @Override
    public void apply() {
		logger.info(LogMarkerId.USER_INPUT, "[apply] apply");

		new ProgressWindowController(StrResource.getResourceStr("SYSCONF_PROGRESS_UNIT_CHANGE")) {
			// Stays true unless unitConfigLayout.apply returns a list; any non-null result, even
			// an empty list, leads to the error notification.
			private boolean ret = true;
			
	    	@Override
	    	public void doMainProcess() {
				List<Module> failedModuleList = unitConfigLayout.apply();
				if (failedModuleList != null) {
					ret = false;
				}
				
				try {
					// Waits 30 seconds (30000 ms) before reporting and moving on.
					Thread.sleep(30000);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs in finally, so the report and the step to the next page happen even if
					// the sleep throws.
					UI.getCurrent().access(new Runnable() {
						@Override
						public void run() {
							if (ret == false) {
		                		//--------------------------------------------------
		                		// Show the error message dialog.
		                		//--------------------------------------------------
								
		    			    	String errMsg = StrResource.getResourceStr("SYSCONF_ERR_UNIT_CHANGE");
		    			    	String description = StrResource.getResourceStr("SYSCONF_ERR_UNIT_CHANGE_DESCRIPTION");
		    			    	for (Module m : failedModuleList) {
		    			    		// Each failed module's MAC address is appended followed by a
		    			    		// comma and space. For example, modules m1 and m2 give the
		    			    		// description text plus "m1, m2, ".
		    			    		description += m.getMacAddress() + ", ";
		    			    	}
		    			    	Notification.show(errMsg, description, Notification.Type.ERROR_MESSAGE);
							}

							// go to the next step
							WizardSysConfAllUnitLayout.this.fireNextEvent();
						}
					});
				}
	    	}

	    	@Override
	    	public void doAfterProcess() {
	    	}
		}.showProgressWindow();
    }
}
