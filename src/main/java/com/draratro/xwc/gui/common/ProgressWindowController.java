package com.draratro.xwc.gui.common;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * Runs doMainProcess on a background thread behind a modal, uncloseable progress window. Client
 * polling lets the window close appear in the browser once the work ends.
 */
public abstract class ProgressWindowController {

    protected static CustomLogger logger = new CustomLogger(ProgressWindowController.class);

    private Window window = new Window();
    private Worker worker;
    private UI ui;
    
    private static int POLL_INTERVAL = 500;   // (ms)

    public ProgressWindowController(String message) {
        // progress window
        window.setClosable(false);
        window.setDraggable(false);
        window.setModal(true);
        window.setResizable(false);

        VerticalLayout progressLayout = new VerticalLayout();
        progressLayout.setMargin(true);
        progressLayout.setSpacing(true);
        window.setContent(progressLayout);

        ProgressBar progressBar = new ProgressBar();
        progressBar.setEnabled(true);
        progressBar.setIndeterminate(true);
        progressLayout.addComponent(progressBar);
        progressLayout.setComponentAlignment(progressBar, Alignment.MIDDLE_CENTER);

        Label progressLabel = new Label(message, ContentMode.PREFORMATTED);
        progressLayout.addComponent(progressLabel);
    }

    public abstract void doMainProcess();

    /**
     * Overrides must keep the poll reset, or the client keeps polling every 500 ms after the work
     * is done.
     */
    public void doAfterProcess() {
        // set poll interval -1 : deactivate the server to client sync
        ui.setPollInterval(-1);
        logger.info(LogMarkerId.USER_OUTPUT, "[showProgressWindow] End polling");
    }

    public void showProgressWindow() {
        // Detaches the window if an earlier call left it open, so it is never attached twice.
        window.close();
        // The worker thread uses this UI, because UI.getCurrent() belongs to request threads.
        ui = UI.getCurrent();
        ui.addWindow(window);

        // set poll interval
        ui.setPollInterval(POLL_INTERVAL);
        logger.info(LogMarkerId.USER_OUTPUT, "[showProgressWindow] Start polling (Interval : 500)");

        worker = new Worker();
        worker.start();

    }

    class Worker extends Thread {
        @Override
        public void run() {

            logger.info(LogMarkerId.USER_OUTPUT, "[run] Do main process");
            try {
                doMainProcess();
            } finally {
                // UI changes from this thread must go through access so they run under the
                // session lock. The window is closed and the after-process step runs even if the
                // main process throws.
                ui.access(new Runnable() {
                    @Override
                    public void run() {
                        window.close();
                        logger.info(LogMarkerId.USER_OUTPUT, "[run] Do after process");
                        doAfterProcess();
                    }

                });
            }
        }

    }
}
