/*
 * Time settings page that shows a live system clock and opens the date and timezone windows. The
 * owner calls init to read the system calendar, render it and start a DateUpdateThread. That
 * thread advances its own copy of the calendar by elapsed wall time each second and pushes the
 * text through UI.access. A 1000 ms poll interval lets the browser pick those changes up. Opening
 * either window, or detaching the layout, stops the thread and the polling. Closing either window
 * calls init again, which re-reads the system clock and starts a new thread.
 */
package com.draratro.xwc.gui.config.time.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.time.TimezoneManager;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.config.time.service.TimeServices;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeLayout extends VerticalLayout {
	private static final long serialVersionUID = 6028720960743720438L;
	protected static CustomLogger logger = new CustomLogger(TimeLayout.class);

	private Label dateLabel;
	private TimezoneManager timezoneManager;
	private DateUpdateThread thread;
	/**
	 * Z renders the numeric UTC offset, for example +0900, after the time.
	 */
	private String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss Z";

	public TimeLayout() {
		// Layout
		this.setSpacing(true);
		this.setMargin(true);

		SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
		TimeServices timeServices = (TimeServices) helper.getBean("timeServices");
		this.timezoneManager = timeServices.getTimezoneManager();
		// The thread is created but not started, so the first init can stop and join it
		// harmlessly, because join returns at once on a thread that was never started.
		this.thread = new DateUpdateThread();

		addComponent(new Label("<h1>Time Setting</h1>", ContentMode.HTML));

		final Panel datePanel = new Panel("Date");
		this.addComponent(datePanel);

		VerticalLayout dateLayout = new VerticalLayout();
		datePanel.setContent(dateLayout);
		dateLayout.setMargin(true);
		dateLayout.setSpacing(true);
		dateLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
		this.dateLabel = new Label("");
		dateLayout.addComponent(dateLabel);
		this.dateLabel.setContentMode(ContentMode.HTML);

		HorizontalLayout buttonLayout = new HorizontalLayout();
		dateLayout.addComponent(buttonLayout);
		buttonLayout.setSpacing(true);

		Button dateButton = new Button("Clock Adjust");
		buttonLayout.addComponent(dateButton);
		Button timezoneButton = new Button("Change Timezone");
		buttonLayout.addComponent(timezoneButton);

		final TimezoneSelectWindow timezoneSelectWindow = new TimezoneSelectWindow();
		timezoneSelectWindow.addCloseListener(new Window.CloseListener() {
			private static final long serialVersionUID = -413477959005780791L;

			@Override
			public void windowClose(Window.CloseEvent e) {
				// Re-reads the clock after a timezone change or cancel, and restarts the ticking
				// that was stopped when the window opened.
				init();
			}
		});

		final DateSelectWindow dateSelectWindow = new DateSelectWindow(timezoneManager);
		dateSelectWindow.addCloseListener(new Window.CloseListener() {
			private static final long serialVersionUID = 5343112356789151053L;

			@Override
			public void windowClose(Window.CloseEvent e) {
				init();
			}
		});

		// Action
		dateButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 8273141186699134513L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[dateButton] Button is clicked");
				// The clock stops while the user edits the date, so no label updates arrive behind
				// the modal window.
				stopDateUpdateThread();
				dateSelectWindow.close();
				// Reloads the window's date field from the system before each showing, so the user
				// starts from the current time.
				dateSelectWindow.init();
				UI.getCurrent().addWindow(dateSelectWindow);
			}
		});

		timezoneButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 9053102167064902525L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[timezoneButton] Button is clicked");
				stopDateUpdateThread();
				timezoneSelectWindow.close();
				UI.getCurrent().addWindow(timezoneSelectWindow);
			}
		});

		this.addDetachListener(new ClientConnector.DetachListener() {
			private static final long serialVersionUID = -1421974815126338362L;

			@Override
			public void detach(ClientConnector.DetachEvent event) {
				stopDateUpdateThread();
			}
		});
	}

	public void init() {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		Calendar cal = this.timezoneManager.getSystemCalendar();
		if (cal == null) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get date from system");
			// An unavailable calendar leaves the label empty rather than showing a stale time.
			this.dateLabel.setValue("");
		} else {
			SimpleDateFormat format = new SimpleDateFormat(this.DATE_FORMAT);
			format.setTimeZone(cal.getTimeZone());
			String date = format.format(cal.getTime());
			this.dateLabel.setValue("<h2>" + date + "</h2>");
		}

		this.thread.setRunning(false);
		try {
			// Waits for the previous thread to leave its loop. This can block for up to about one
			// second, because the loop only checks the flag after its sleep.
			this.thread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The client polls once a second so that label changes made through UI.access reach the
		// browser.
		UI.getCurrent().setPollInterval(1000);
		// A Thread can be started only once, so each init builds a new one.
		this.thread = new DateUpdateThread();
		this.thread.setRunning(true);
		this.thread.start();
	}

	/**
	 * Turns off polling with -1 and asks the thread to stop without waiting for it; the thread
	 * exits after its current sleep.
	 */
	public void stopDateUpdateThread() {
		UI.getCurrent().setPollInterval(-1);
		this.thread.setRunning(false);
	}

	private class DateUpdateThread extends Thread {
		/**
		 * Volatile because request threads write the flag while the loop thread reads it.
		 */
		private volatile boolean running = false;
		// Taken on the request thread that creates this thread; UI.getCurrent() belongs to
		// request threads.
		private final UI ui = UI.getCurrent();

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			logger.info(LogMarkerId.USER_OUTPUT, "[run] start (ID :" + getId() + ")");

			Calendar cal = TimeLayout.this.timezoneManager.getSystemCalendar();
			if (cal == null) {
				logger.warn(LogMarkerId.USER_OUTPUT, "[run] Failed to get date from system");
				// Clearing the flag skips the loop, so a null calendar is never advanced.
				this.running = false;
			}
			long last = System.currentTimeMillis();
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
			int count = 0;
			while (this.running) {
				// update system date
				final long current = System.currentTimeMillis();
				// The calendar is read from the system once and then moved forward by measured
				// elapsed time. For example, a 1003 ms sleep adds 1003 ms.
				cal.add(Calendar.MILLISECOND, (int) (current - last));
				last = current;

				// build string
				format.setTimeZone(cal.getTimeZone());
				final String date = format.format(cal.getTime());
				logger.debug(LogMarkerId.INFO, "[run] Current date : " + date);

				// The label is changed under the UI session lock, from this non-request thread.
				ui.access(new Runnable() {
					@Override
					public void run() {
						TimeLayout.this.dateLabel.setValue("<h2>" + date + "</h2>");
					}
				});

				try {
					sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The counter wraps every 100 ticks, so an alive message is logged roughly every
				// 100 seconds.
				count = (count + 1) % 100;
				if (count == 0)
					logger.debug(LogMarkerId.INFO, "[run] alive (ID :" + getId() + ")");
			}
			logger.info(LogMarkerId.USER_OUTPUT, "[run] stopped (ID :" + getId() + ")");
		}
	}
}
