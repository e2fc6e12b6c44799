/*
 * Vaadin view that compresses server log files on request and lists the resulting archives, each
 * with a download button. The constructor takes LogDownloadOperator from the Spring context
 * through the logDownloadServices bean, then builds a split checkbox, a generate button and a
 * two-column grid of file names and buttons. Clicking generate runs compression inside a
 * ProgressWindowController. On success it asks the operator for the compressed paths and rebuilds
 * the grid inside UI.access; on failure it shows an error notification. init empties the grid.
 */
package com.draratro.xwc.gui.config.logdownload.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.logdownload.LogDownloadOperator;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.logdownload.service.LogDownloadServices;
import com.vaadin.data.Property;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.FileResource;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

public class LogDownloadLayout extends VerticalLayout {

	private static final long serialVersionUID = 5058732928546816131L;

	protected static CustomLogger logger = new CustomLogger(LogDownloadLayout.class);

	private LogDownloadOperator logDownloadOperator;

	/**
	 * Return code from compressLogFiles that adds a size-over line to the failure message; any
	 * other nonzero code shows only the generic failure text.
	 */
	private static final int ERROR_CODE_SIZE_OVER = 6;

	/**
	 * Grid with one row per compressed file: column 0 holds the file name and column 1 its
	 * download button.
	 */
	private GridLayout downloadLinkLayout;

	public LogDownloadLayout() {

		// Initialize
		setMargin(true);
		setSpacing(true);
		setSizeFull();

		// Get logDownloadOperator from Spring-context
		SpringContextHelper helper = new SpringContextHelper(VaadinServlet
				.getCurrent().getServletContext());
		// The name passed to getBean must match the Spring bean name of LogDownloadServices; with
		// a plain @Service, Spring derives logDownloadServices from the class name.
		LogDownloadServices logDownloadServices = (LogDownloadServices) helper
				.getBean("logDownloadServices");
		logDownloadOperator = logDownloadServices.getLogDownloadOperator();

		// title
		addComponent(new Label("<h1>Log Download</h1>", ContentMode.HTML));

		// split checkbox
		final CheckBox splitCheckBox = new CheckBox("split (max 2GB)");
		addComponent(splitCheckBox);
		splitCheckBox.setValue(true);
		// The listener only logs the change; the checkbox value itself is read when compression
		// runs, not when it is toggled.
		splitCheckBox.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = -2742313862523679951L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				if (splitCheckBox.getValue()) {
					logger.info(LogMarkerId.USER_INPUT,
							"[splitCheckBox] Checked");
				} else {
					logger.info(LogMarkerId.USER_INPUT,
							"[splitCheckBox] Unchecked");
				}
			}
		});

		// generate-files button
		Button generateButton = new Button("Generate files");
		addComponent(generateButton);
		generateButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 4884689844670359490L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT,
						"[generateButton] Button is clicked");

				// The anonymous subclass supplies doMainProcess with the compression work, and
				// showProgressWindow is called on the new instance at the end.
				new ProgressWindowController(StrResource.getResourceStr("LOGDOWN_PROGRESS_COMPRESS")) {

					// Kept as a field because an anonymous class cannot assign a captured local;
					// it is set before the notification Runnable is queued, so the Runnable reads
					// the final text.
					private String errorMessage = "";

					@Override
					public void doMainProcess() {

						boolean splitMode = splitCheckBox.getValue();

						// Zero means success; any other value is treated as failure.
						int ret = logDownloadOperator.compressLogFiles(splitMode);
						if (ret != 0) {
							errorMessage = StrResource.getResourceStr("LOGDOWN_ERR_FAIL_COMPRESS");
							// Example: ret 6 gives the failure text, a newline and the size-over
							// text; ret 1 gives only the failure text.
							if(ret == ERROR_CODE_SIZE_OVER)
								errorMessage = errorMessage + "\n" + StrResource.getResourceStr("LOGDOWN_ERR_SIZE_OVER");

							// The notification is shown inside UI.access, which runs the Runnable
							// while holding the session lock.
							UI.getCurrent().access(
									new Runnable() {
								@Override
								public void run() {
									Notification.show(errorMessage, Notification.Type.ERROR_MESSAGE);
								}
							});

						} else {
							logger.debug(LogMarkerId.INFO, "[LogDownloadLayout] Succeeded to compress log files");

							UI.getCurrent().access(new Runnable() {
								@Override
								public void run() {

									// The same splitMode used for compression is passed here, so
									// the returned list matches the form of archive that was made.
									List<String> pathList = logDownloadOperator.getCompressedFilePathList(splitMode);

									if(splitMode){
										if (!pathList.isEmpty()) {
											// Old rows are cleared first so the grid shows only
											// this run's files, and setRows sizes it to one row
											// per path; for example, three parts fill rows 0 to 2.
											downloadLinkLayout.removeAllComponents();
											downloadLinkLayout.setRows(pathList.size());
											for(int i=0; i<pathList.size(); i++){
												String path = pathList.get(i);
												LogDownloadLinkButton linkButton = new LogDownloadLinkButton(path);

												// Only the last path element is shown; for example,
												// logs/part1.zip appears as part1.zip.
												downloadLinkLayout.addComponent(new Label(Paths.get(path).getFileName().toString()), 0, i);
												downloadLinkLayout.addComponent(linkButton, 1, i);
											}
										} else {
											Notification.show(
													StrResource.getResourceStr("LOGDOWN_ERR_FILE_NOT_FOUND"), Notification.Type.ERROR_MESSAGE);
											logger.warn(LogMarkerId.USER_OUTPUT, "[run] Compressed file does not found");
										}

									}else{
										// Without split, exactly one archive is expected; an empty
										// list and a list with several paths both count as file
										// not found.
										if(pathList.size() == 1){
											LogDownloadLinkButton linkButton = new LogDownloadLinkButton(pathList.get(0));
											// update layout
											downloadLinkLayout.removeAllComponents();
											downloadLinkLayout.setRows(1);
											downloadLinkLayout.addComponent(new Label(Paths.get(pathList.get(0)).getFileName().toString()), 0, 0);
											downloadLinkLayout.addComponent(linkButton, 1, 0);
										} else {
											Notification.show(StrResource.getResourceStr("LOGDOWN_ERR_FILE_NOT_FOUND"), Notification.Type.ERROR_MESSAGE);
											logger.warn(LogMarkerId.USER_OUTPUT, "[run] Compressed file does not found");
										}
									}
								}
							});
						}
					}
				}.showProgressWindow();
			}
		});

		// blank
		VerticalLayout space = new VerticalLayout();
		addComponent(space);
		// Empty layout one rem tall, used only as a gap between the button and the file panel.
		space.setHeight(1.0F, Sizeable.Unit.REM);

		// file-table
		Panel linkPanel = new Panel("Files");
		addComponent(linkPanel);
		// The grid is created after the click listener is registered. This works because the
		// listener reads the field only on click, after the constructor has finished.
		downloadLinkLayout = new GridLayout();
		linkPanel.setContent(downloadLinkLayout);
		downloadLinkLayout.setSpacing(true);
		downloadLinkLayout.setMargin(true);
		// Only the column count is fixed here; the row count is set each time results are shown.
		downloadLinkLayout.setColumns(2);
		downloadLinkLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
	}

	/**
	 * init
	 */
	public void init(){
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
		// Removes every row; rows come back only after the next successful generate.
		downloadLinkLayout.removeAllComponents();

	}

	/**
	 * Button captioned Download that a FileDownloader extends, so clicking it makes the browser
	 * download the server file at the given path.
	 */
	private class LogDownloadLinkButton extends Button{

		private static final long serialVersionUID = -4846187720150840186L;

		public LogDownloadLinkButton(final String path) {

			setCaption("Download");

			// FileResource wraps the server-side file, so the file has to exist at that path when
			// the user clicks.
			FileDownloader fileDownloader = new FileDownloader(new FileResource(new File(path)));
			fileDownloader.extend(this);
		}
	}

}
