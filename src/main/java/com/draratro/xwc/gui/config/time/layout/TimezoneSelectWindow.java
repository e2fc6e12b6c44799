/*
 * Modal window for choosing the system timezone from a TimezoneTreeTable of continents and
 * countries. Apply reads the selected entry as an "Area/Country" string and passes it to the
 * TimezoneManager. The window closes only when that change succeeds. It stays open after a
 * failure, or when no country row is selected. The owner's close listener runs on both the success
 * and Cancel paths.
 */
package com.draratro.xwc.gui.config.time.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.time.TimezoneManager;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.time.service.TimeServices;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class TimezoneSelectWindow extends Window {
	private static final long serialVersionUID = -4548699150993519539L;
	protected static CustomLogger logger = new CustomLogger(TimezoneSelectWindow.class);

	private TimezoneTreeTable timezoneTreeTable;
	private TimezoneManager timezoneManager;

	public TimezoneSelectWindow() {
		SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
		TimeServices timeServices = (TimeServices) helper.getBean("timeServices");
		this.timezoneManager = timeServices.getTimezoneManager();

		// Layout
		this.setModal(true);
		// Window height comes from the current main content height, in pixels.
		this.setHeight(LayoutSize.getCurrentMainContentHeight(), Sizeable.Unit.PIXELS);

		final VerticalLayout mainContent = new VerticalLayout();
		this.setContent(mainContent);
		mainContent.setMargin(true);
		mainContent.setSpacing(true);
		// An undefined size with full height lets the width follow the content while the height
		// fills the fixed-height window.
		mainContent.setSizeUndefined();
		mainContent.setHeight("100%");

		HorizontalLayout topLayout = new HorizontalLayout();
		mainContent.addComponent(topLayout);
		topLayout.setSpacing(true);
		topLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
		Label label = new Label(StrResource.getResourceStr("TIME_DIALOG_TIMEZONE_SELECT"), ContentMode.PREFORMATTED);
		topLayout.addComponent(label);
		Button applyButton = new Button("Apply");
		topLayout.addComponent(applyButton);
		Button cancelButton = new Button("Cancel");
		topLayout.addComponent(cancelButton);

		this.timezoneTreeTable = new TimezoneTreeTable();
		mainContent.addComponent(this.timezoneTreeTable);
		// The table takes all vertical space left after the top row of label and buttons.
		mainContent.setExpandRatio(this.timezoneTreeTable, 1.0f);

		// Action
		applyButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -2766914539564747736L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[applyButton] Button is clicked");

				String countryName = timezoneTreeTable.getSelectedCountryName();
				logger.info(LogMarkerId.USER_INPUT, "Selected country Name : " + countryName);

				// Null means nothing is selected or a continent row is selected, so the click does
				// nothing and shows no message.
				if (countryName != null) {
					boolean ret = timezoneManager.changeSystemTimezone(countryName);
					if (ret) {
						// Notify the message to GUI
						Notification.show(StrResource.getResourceStr("TIME_SUCCESS_TIMEZONE_CHANGE"), Notification.Type.HUMANIZED_MESSAGE);

						// Closing here triggers the owner's listener that refreshes the displayed
						// time.
						close();
					} else {
						// Notify the error to GUI
						Notification.show(StrResource.getResourceStr("TIME_ERR_TIMEZONE_CHANGE"), Notification.Type.ERROR_MESSAGE);
					}
				}
			}
		});

		cancelButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 4139341223116502658L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[cancelButton] Button is clicked");
				close();
			}
		});
	}
}
