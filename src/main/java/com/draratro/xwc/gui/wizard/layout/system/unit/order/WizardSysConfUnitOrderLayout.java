/*
 * Builds a wizard step page with a title, two messages and a nested unit grid, and on init
 * refreshes the module configuration and then fills that grid. The constructor fetches the
 * ModuleConfigManager from the Spring context, reached through the servlet bound to the current
 * Vaadin request. init runs the database update inside a progress window. On success, the data
 * read back from the database goes to the nested layout; otherwise an error notification is shown.
 * apply does nothing.
 */
package com.draratro.xwc.gui.wizard.layout.system.unit.order;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.system.ModuleConfigManager;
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

public class WizardSysConfUnitOrderLayout extends WizardContentLayout {

	private static final long serialVersionUID = -6285018259993985369L;

	protected static CustomLogger logger = new CustomLogger(WizardSysConfUnitOrderLayout.class);

	private ModuleConfigManager moduleConfigManager;
	private WizardUnitConfigInOrderLayout unitConfigLayout;

	public WizardSysConfUnitOrderLayout() {
		super();

		// The bean lookup uses the servlet context of the Vaadin servlet handling the current
		// request, so the page has to be constructed during a request.
		SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
		SystemConfigServices systemConfigServices = (SystemConfigServices) helper.getBean("systemConfigServices");
		moduleConfigManager = systemConfigServices.getModuleConfigManager();

		// Title
		Label titleLabel = new Label("<h1>System Config</h1>");
		addComponent(titleLabel);
		// HTML mode makes the h1 tag render as a heading instead of appearing as literal text.
		titleLabel.setContentMode(ContentMode.HTML);

		// Message
		addComponent(new Label(StrResource.getResourceStr("WIZARD_MSG_SYSCONF")));
		Label space = new Label("<br>");
		space.setContentMode(ContentMode.HTML);
		addComponent(space);

		Panel mainPanel = new Panel(" ");
		addComponent(mainPanel);
		mainPanel.addStyleName("borderless");

		VerticalLayout mainContent = new VerticalLayout();
		mainPanel.setContent(mainContent);
		mainContent.setSpacing(true);
		mainContent.setMargin(true);
		
		// Message
		mainContent.addComponent(new Label(StrResource.getResourceStr("WIZARD_MSG_SYSCONF_UNIT")));

		// Content
		unitConfigLayout = new WizardUnitConfigInOrderLayout();
		mainContent.addComponent(unitConfigLayout);
	}

	@Override
	public void init() {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		new ProgressWindowController(StrResource.getResourceStr("SYSCONF_PROGRESS_UPDATE")) {
			@Override
			public void doMainProcess() {
				// The calendar is taken before the update runs and is then passed to the read that
				// fills the grid.
				final Calendar calendar = Calendar.getInstance();

				if(moduleConfigManager.updateModuleConfigDB()) {
					// Component changes go through UI.access, which runs them while holding the
					// UI's session lock.
					UI.getCurrent().access(new Runnable() {
						public void run() {
							unitConfigLayout.init(moduleConfigManager.getModuleConfigDataFromDB(calendar));
						}
					});
					logger.info(LogMarkerId.USER_OUTPUT, "[doMainProcess] Succeeded to update systemconfig database");
				}
				else {
					UI.getCurrent().access(new Runnable() {
						public void run() {
							Notification.show(StrResource.getResourceStr("SYSCONF_ERR_UPDATE"), Notification.Type.ERROR_MESSAGE);
						}
					});
                    logger.warn(LogMarkerId.USER_OUTPUT, "[doMainProcess] Failed to update systemconfig database");
				}
			}
		}.showProgressWindow();
	}

	@Override
	public void apply() {
	}
}
