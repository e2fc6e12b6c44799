/*
 * Modal window where the user picks a new system date and time, then confirms the change in a
 * second modal dialog. The owner calls init before each showing to load the current system
 * calendar into the date field. Every change to the field re-runs validation, which enables Apply
 * only when a date is present. Apply opens the confirmation dialog. Its YES button passes the
 * chosen instant, tagged with the field's time zone, to the TimezoneManager. On success it reboots
 * the system and reloads the page. Both the success and failure paths close this window, which
 * fires any close listener the owner attached.
 */
package com.draratro.xwc.gui.config.time.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.time.TimezoneManager;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.util.service.UtilityServices;
import com.vaadin.data.Property;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupDateField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds one PopupDateField whose value is the candidate date. Apply is kept enabled only while
 * that value is non-null.
 */
public class DateSelectWindow extends Window {
	private static final long serialVersionUID = -6011800489488955842L;
	protected static CustomLogger logger = new CustomLogger(DateSelectWindow.class);

	private TimezoneManager timezoneManager;
	private PopupDateField dateField;
	private Button applyButton;

	public DateSelectWindow(TimezoneManager timezoneManager) {
		this.timezoneManager = timezoneManager;

		// Layout
		this.setModal(true);

		final VerticalLayout mainContent = new VerticalLayout();
		this.setContent(mainContent);
		mainContent.setMargin(true);
		mainContent.setSpacing(true);
		mainContent.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

		Label label = new Label(StrResource.getResourceStr("TIME_DIALOG_DATE_INPUT"), ContentMode.PREFORMATTED);
		mainContent.addComponent(label);

		this.dateField = new PopupDateField();
		mainContent.addComponent(this.dateField);
		// Minute resolution with this pattern means seconds are not editable, so the date passed
		// on confirmation carries whatever seconds the loaded value had.
		this.dateField.setDateFormat("yyyy/MM/d HH:mm");
		this.dateField.setResolution(Resolution.MINUTE);
		// Runs on every user edit and on each programmatic setValue in init, so Apply tracks the
		// field's current value.
		this.dateField.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = 4276529344727169518L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				validateInputedValue((Date) dateField.getValue());
			}
		});

		HorizontalLayout buttonLayout = new HorizontalLayout();
		mainContent.addComponent(buttonLayout);
		buttonLayout.setSpacing(true);

		this.applyButton = new Button("Apply");
		final Button cancelButton = new Button("Cancel");
		buttonLayout.addComponents(this.applyButton, cancelButton);

		// A single confirmation dialog is created once and reused for every Apply click.
		final ChangeDialog dialog = new ChangeDialog();
		this.applyButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 4080837170990012347L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[applyButton] Button is clicked");
				// Closing first detaches the reused dialog if it is still shown, so it can be
				// added to the UI again without being attached twice.
				dialog.close();
				UI.getCurrent().addWindow(dialog);
			}
		});

		cancelButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -2387453841002675056L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[cancelButton] Button is clicked");
				close();
			}
		});

		// A freshly built field has no value yet, so Apply starts disabled until init or the user
		// supplies a date.
		this.validateInputedValue((Date) this.dateField.getValue());
	}

	/**
	 * Enables or disables Apply from the given value: null disables it and logs a warning,
	 * anything else enables it.
	 */
	private void validateInputedValue(Date date) {
		if (date == null || !(date instanceof Date)) {
			logger.warn(LogMarkerId.USER_INPUT, "[validateInputedValue] Invalid date format");
			this.applyButton.setEnabled(false);
			return;
		}

		logger.info(LogMarkerId.USER_INPUT, "[validateInputedValue] Correct date format (" + date.toString() + ")");
		this.applyButton.setEnabled(true);
	}

	/**
	 * Loads the system calendar into the field. Setting the value fires the change listener, which
	 * re-enables Apply. If the calendar is unavailable, only a warning is logged and the field
	 * keeps its previous value.
	 */
	public void init() {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		Calendar calendar = this.timezoneManager.getSystemCalendar();
		if (calendar == null) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get system date");
		} else {
			this.dateField.setValue(calendar.getTime());
			// The field then shows and edits the date in the system calendar's zone rather than
			// the server default.
			this.dateField.setTimeZone(calendar.getTimeZone());
		}
	}

	/**
	 * Confirmation dialog that cannot be closed, moved or resized, so the user must answer YES or
	 * NO.
	 */
	private class ChangeDialog extends Window {

		private static final long serialVersionUID = 4968281995618011172L;

		public ChangeDialog() {
			// Layout
			this.setModal(true);
			this.setDraggable(false);
			this.setResizable(false);
			this.setClosable(false);

			final VerticalLayout mainContent = new VerticalLayout();
			this.setContent(mainContent);
			mainContent.setSpacing(true);
			mainContent.setMargin(true);

			Label dateChangeLabel = new Label(StrResource.getResourceStr("TIME_DIALOG_DATE_CHANGE"), ContentMode.PREFORMATTED);
			mainContent.addComponent(dateChangeLabel);

			HorizontalLayout ansLayout = new HorizontalLayout();
			mainContent.addComponent(ansLayout);
			mainContent.setComponentAlignment(ansLayout, Alignment.BOTTOM_CENTER);
			ansLayout.setSpacing(true);

			final Button yesButton = new Button("YES");
			final Button noButton = new Button("NO");
			ansLayout.addComponents(yesButton, noButton);

			// Action
			yesButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 641347227973781683L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					logger.info(LogMarkerId.USER_INPUT, "[yesButton] Button is clicked");
					logger.info(LogMarkerId.USER_INPUT, "[yesButton] Inputed date : " + DateSelectWindow.this.dateField.getValue());
					Calendar calendar = Calendar.getInstance();
					// Clearing and then setting the time makes the calendar carry exactly the
					// field's instant. Changing the zone afterwards keeps that instant and only
					// recomputes the fields in the zone the user saw.
					calendar.clear();
					calendar.setTime((Date) DateSelectWindow.this.dateField.getValue());
					calendar.setTimeZone(DateSelectWindow.this.dateField.getTimeZone());

					boolean ret = DateSelectWindow.this.timezoneManager.changeSystemDate(calendar);
					if (ret) {
						// Services are looked up here, inside the request, because
						// VaadinServlet.getCurrent() is tied to the request thread.
						SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
						UtilityServices utilityServices = (UtilityServices) helper.getBean("utilityServices");

						// Notify the message to GUI
						Notification.show(StrResource.getResourceStr("TIME_SUCCESS_DATE_CHANGE"), Notification.Type.HUMANIZED_MESSAGE);
						ChangeDialog.this.close();
						// Closing this window fires the owner's close listener before the reboot
						// request below.
						DateSelectWindow.this.close();

						// Reboot
						utilityServices.getSystemShutdownManager().rebootSystem();
						Page.getCurrent().reload();
					} else {
						// Notify the error to GUI
						Notification.show(StrResource.getResourceStr("TIME_ERR_DATE_CHANGE"), Notification.Type.ERROR_MESSAGE);
						ChangeDialog.this.close();
						DateSelectWindow.this.close();
					}
				}
			});

			noButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 6755280379096548104L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					logger.info(LogMarkerId.USER_INPUT, "[noButton] Button is clicked");
					// Only the confirmation closes, leaving the date window open for another
					// attempt.
					ChangeDialog.this.close();
				}
			});
		}

	}
}
