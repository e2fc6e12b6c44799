/*
 * Shows a modal list of all modules and lets the user either reset the selected panel modules to
 * default configuration or delete the selected modules from the module database. Init clears the
 * table, refreshes the module database inside a progress window, then fills the table. Each
 * confirmation dialog's YES handler runs its work inside a progress window, reports the outcome as
 * a notification, and ends by calling init again so the table reflects the new state. The table
 * layout is shared state: the buttons and both dialogs read its current selection. Both dialogs
 * are built once in the constructor and reused on every click.
 */
package com.draratro.xwc.gui.config.system.layout.subwindow;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.system.layout.ModuleTableLayout;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * モジュール一覧ダイアログ
 * 
 * 全てのモジュールの一覧とコンフィグセット(リセット、データ削除)を行う。
 */
public class AllModuleWindow extends Window {

    private static final long serialVersionUID = -9076775644793881835L;

    protected static CustomLogger logger = new CustomLogger(AllModuleWindow.class);

    /**
     * Shared by init, the buttons and both dialogs. Its selection is read when a dialog is opened
     * and read again when YES runs.
     */
    private ModuleTableLayout moduleTableLayout;

    /**
     * Fetched once in the constructor. The database refresh, the config reset with reboot and the
     * deletes all go through it.
     */
    private ModuleConfigManager moduleConfigManager;

    /**
     * コンストラクタ
     */
    public AllModuleWindow() {
        setCaption("All Modules");
        center();
        setModal(true);
        setResizable(false);

        // VaadinServlet.getCurrent() must return the running servlet here, so the window has to be
        // built while that servlet is handling a request. The cast below throws ClassCastException
        // if the bean has another type.
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        SystemConfigServices systemConfigServices = (SystemConfigServices) helper.getBean("systemConfigServices");
        moduleConfigManager = systemConfigServices.getModuleConfigManager();

        // メインレイアウトを定義
        VerticalLayout mainContent = new VerticalLayout();
        setContent(mainContent);
        mainContent.setSpacing(true);
        mainContent.setMargin(true);

        Panel moduleTablePanel = new Panel();
        mainContent.addComponent(moduleTablePanel);
        moduleTablePanel.setSizeFull();
        // The panel fills the available width but has a fixed 30 rem height, so a long module
        // table scrolls inside the panel.
        moduleTablePanel.setHeight(30, Sizeable.Unit.REM);

        // モジュールテーブル
        moduleTableLayout = new ModuleTableLayout();
        moduleTablePanel.setContent(moduleTableLayout);

        HorizontalLayout buttonLayout = new HorizontalLayout();
        mainContent.addComponent(buttonLayout);
        buttonLayout.setSpacing(true);
        mainContent.setComponentAlignment(buttonLayout, Alignment.BOTTOM_CENTER);

        // リセットボタン
        Button resetButton = new Button("Reset");
        buttonLayout.addComponent(resetButton);
        // Created once per window and reused on every click of Reset.
        final ResetConfigDialog resetConfigDialog = new ResetConfigDialog();
        resetButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = -6767387909265575026L;

            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[resetButton] Button is clicked");
                // With a null or empty panel selection the click does nothing and shows no
                // message.
                if (moduleTableLayout.getSelectedPanelMacAddress() != null
                        && !moduleTableLayout.getSelectedPanelMacAddress().isEmpty()) {
                    // Closing first takes the reused dialog off the UI if it is still attached,
                    // before it is added again.
                    resetConfigDialog.close();
                    UI.getCurrent().addWindow(resetConfigDialog);
                }
            }
        });

        // 削除ボタン
        Button deleteButton = new Button("Delete");
        buttonLayout.addComponent(deleteButton);
        final DeleteConfigDialog deleteConfigDialog = new DeleteConfigDialog();
        deleteButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = -5510784479131527864L;

            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT, "[deleteButton] Button is clicked");
                // Checks the module selection, not the panel selection, because that is the list
                // the delete dialog later reads.
                if (moduleTableLayout.getSelectedModuleMacAddress() != null
                        && !moduleTableLayout.getSelectedModuleMacAddress().isEmpty()) {
                    deleteConfigDialog.close();
                    UI.getCurrent().addWindow(deleteConfigDialog);
                }
            }
        });
    }

    /**
     * 画面初期化
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        // Cleared before the refresh, so a failed update leaves an empty table rather than stale
        // rows.
        moduleTableLayout.clearAll();

        new ProgressWindowController(StrResource.getResourceStr("SYSCONF_PROGRESS_UPDATE")) {
            @Override
            public void doMainProcess() {
                // モジュール情報DBを更新
                final Calendar calendar = Calendar.getInstance();
                // The timestamp is taken before updateModuleConfigDB runs and is then handed to
                // the table's init.
                final boolean ret = moduleConfigManager.updateModuleConfigDB();

                // Table and notification changes are wrapped in UI.access, which runs the runnable
                // while holding the session lock.
                UI.getCurrent().access(new Runnable() {
                    @Override
                    public void run() {
                        // テーブル表示
                        if (ret) {
                            moduleTableLayout.init(calendar);
                            logger.info(LogMarkerId.USER_OUTPUT, "[run] Succeeded to update systemconfig database");
                        } else {
                            // The table stays empty here, because clearAll already ran.
                            Notification.show(StrResource.getResourceStr("SYSCONF_ERR_UPDATE"),
                                    Notification.Type.ERROR_MESSAGE);
                            logger.warn(LogMarkerId.USER_OUTPUT, "[run] Failed to update systemconfig database");
                        }
                    }
                });
            }
        }.showProgressWindow();
    }

    /**
     * コンフィグリセット確認ダイアログ
     */
    private class ResetConfigDialog extends Window {

        private static final long serialVersionUID = 358098972454874343L;

        public ResetConfigDialog() {
            setModal(true);
            setResizable(false);
            // Not closable, draggable or resizable, so only YES or NO dismiss it.
            setClosable(false);
            setDraggable(false);

            VerticalLayout mainContent = new VerticalLayout();
            setContent(mainContent);
            mainContent.setSpacing(true);
            mainContent.setMargin(true);
            mainContent
                    .addComponent(new Label(StrResource.getResourceStr("SYSCONF_DIALOG_RESET"), ContentMode.PREFORMATTED));
            HorizontalLayout dialogLayout = new HorizontalLayout();
            mainContent.addComponent(dialogLayout);
            mainContent.setComponentAlignment(dialogLayout, Alignment.BOTTOM_CENTER);

            dialogLayout.setSpacing(true);
            Button yesButton = new Button("YES");
            Button noButton = new Button("NO");
            dialogLayout.addComponents(yesButton, noButton);

            // 「YES」
            yesButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = 3367949824358809181L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[yesButton] Button is clicked");
                    // The dialog is closed before the progress window opens.
                    close();

                    new ProgressWindowController(StrResource.getResourceStr("SYSCONF_PROGRESS_RESET_AND_REBOOT")) {
                        // Written in doMainProcess and read later inside the UI.access runnable,
                        // so they live on the anonymous controller rather than as locals.
                        private boolean ret;
                        private String description;

                        @Override
                        public void doMainProcess() {
                            // 選択状態のPanel MACアドレスを取得
                            List<String> selectedPanelMacAddressList = moduleTableLayout
                                    .getSelectedPanelMacAddress();
                            // The selection is read again at YES time. If it is now empty, this
                            // returns without a notification, without the wait and without
                            // refreshing the list.
                            if (selectedPanelMacAddressList == null || selectedPanelMacAddressList.isEmpty()) {
                                return;
                            }

                            List<Module> list = new ArrayList<Module>();
                            for (String macAddress : selectedPanelMacAddressList) {
                                Module module = new Module();
                                module.setMacAddress(macAddress);
                                // Every selected module is sent with group, unit and line ID 0,
                                // regardless of its current values.
                                module.setGroupId((short) 0);
                                module.setUnitId((short) 0);
                                module.setLineId((short) 0);
                                list.add(module);
                            }

                            // 選択モジュールのデフォルト値をコンフィグしてリブート
                            ret = true;
                            // A null result counts as full success. Any non-null list, even an
                            // empty one, sets ret to false.
                            List<Module> failedList = moduleConfigManager.setConfigAndRebootModules(list);
                            description = StrResource.getResourceStr("SYSCONF_ERR_RESET_DESCRIPTION");
                            if (failedList != null) {
                                ret = false;
                                for (Module m : failedList) {
                                    // For example, if modules A and B fail, description becomes
                                    // the SYSCONF_ERR_RESET_DESCRIPTION text followed by "A, B, ".
                                    description += m.getMacAddress() + ", ";
                                }
                            }

                            try {
                                // Blocks this task for 30 seconds before reporting, whatever the
                                // reset outcome was.
                                Thread.sleep(30000); // リブート待ち(全モジュール)
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Because this is in finally, the notification and the list
                                // refresh run even if the sleep throws.
                                UI.getCurrent().access(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ret) {
                                            Notification.show(StrResource.getResourceStr("SYSCONF_SUCCESS_RESET"),
                                                    Notification.Type.HUMANIZED_MESSAGE);
                                        } else {
                                            Notification.show(StrResource.getResourceStr("SYSCONF_ERR_RESET"),
                                                    description, Notification.Type.ERROR_MESSAGE);
                                        }

                                        // 一覧画面を再表示
                                        AllModuleWindow.this.init();
                                    }
                                });
                            }
                        }

                        @Override
                        public void doAfterProcess() {

                        }
                    }.showProgressWindow();
                }
            });

            // 「NO」
            noButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = -5607213053875748214L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[noButton] Button is clicked");
                    // Only closes the dialog; the selection and the table are left as they were.
                    close();
                }
            });
        }
    }

    /**
     * コンフィグ削除確認ダイアログ
     */
    private class DeleteConfigDialog extends Window {

        private static final long serialVersionUID = 7460112178218830074L;

        public DeleteConfigDialog() {
            setModal(true);
            setResizable(false);
            setClosable(false);
            setDraggable(false);

            VerticalLayout mainContent = new VerticalLayout();
            setContent(mainContent);
            mainContent.setSpacing(true);
            mainContent.setMargin(true);
            mainContent.addComponent(new Label(StrResource.getResourceStr("SYSCONF_DIALOG_DELETE"),
                    ContentMode.PREFORMATTED));
            HorizontalLayout dialogLayout = new HorizontalLayout();
            mainContent.addComponent(dialogLayout);
            mainContent.setComponentAlignment(dialogLayout, Alignment.BOTTOM_CENTER);

            dialogLayout.setSpacing(true);
            Button yesButton = new Button("YES");
            Button noButton = new Button("NO");
            dialogLayout.addComponents(yesButton, noButton);

            // 「YES」
            yesButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = 3367949824358809181L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[yesButton] Button is clicked");
                    close();

                    new ProgressWindowController(StrResource.getResourceStr("SYSCONF_PROGRESS_DELETE")) {
                        @Override
                        public void doMainProcess() {
                            // 選択されているモジュールのMACアドレスを取得
                            List<String> selectedModuleMacAddressList = moduleTableLayout.getSelectedModuleMacAddress();
                            // Same early return as reset: nothing is deleted or reported, and the
                            // list is not refreshed.
                            if (selectedModuleMacAddressList == null || selectedModuleMacAddressList.isEmpty()) {
                                return;
                            }

                            // 選択されているモジュールの情報を削除
                            final List<String> failedNotFound = new ArrayList<String>();
                            // Failures are collected into two final lists so the UI.access
                            // runnable can read them after the loop.
                            final List<String> failedAlive = new ArrayList<String>();
                            for (String macAddress : selectedModuleMacAddressList) {
                                // Each address is deleted independently. Codes 1 and 2 record a
                                // failure; any other return value counts as success and puts the
                                // address in neither list.
                                switch (moduleConfigManager.deleteModuleFromDB(macAddress)) {
                                case 1: // 対象なし
                                    failedNotFound.add(macAddress);
                                    break;
                                case 2: // モジュール稼働中
                                    failedAlive.add(macAddress);
                                    break;
                                default:
                                    break;
                                }
                            }

                            // 結果を表示
                            UI.getCurrent().access(new Runnable() {
                                @Override
                                public void run() {
                                    // The success message appears only when both lists are empty.
                                    // Either way, init runs afterwards and reloads the table from
                                    // the database.
                                    if (failedNotFound.isEmpty() && failedAlive.isEmpty()) {
                                        logger.info(LogMarkerId.USER_OUTPUT, "[run] Succeeded to delete data from DB");
                                        Notification.show(
                                                StrResource.getResourceStr("SYSCONF_SUCCESS_DELETE"),
                                                Notification.Type.HUMANIZED_MESSAGE);
                                    } else {
                                        String errorMessage = StrResource
                                                .getResourceStr("SYSCONF_ERR_DELETE");
                                        // For example, if A returns 1 and B returns 2,
                                        // errorDescription becomes the NOT_FOUND text + "A, "
                                        // followed by the ALIVE text + "B, ".
                                        String errorDescription = "";
                                        if (!failedNotFound.isEmpty()) {
                                            errorDescription = errorDescription
                                                    + StrResource
                                                            .getResourceStr("SYSCONF_ERR_DELETE_NOT_FOUND");
                                            for (String failedMac : failedNotFound) {
                                                errorDescription = errorDescription + failedMac + ", ";
                                            }
                                        }
                                        if (!failedAlive.isEmpty()) {
                                            errorDescription = errorDescription
                                                    + StrResource
                                                            .getResourceStr("SYSCONF_ERR_DELETE_ALIVE");
                                            for (String failedMac : failedAlive) {
                                                errorDescription = errorDescription + failedMac + ", ";
                                            }
                                        }
                                        logger.warn(LogMarkerId.USER_OUTPUT, "[run] Failed to delete data from DB");
                                        Notification.show(errorMessage, errorDescription,
                                                Notification.Type.ERROR_MESSAGE);
                                    }

                                    // 一覧画面を再表示
                                    AllModuleWindow.this.init();
                                }
                            });
                        }

                        @Override
                        public void doAfterProcess() {

                        }
                    }.showProgressWindow();
                }
            });

            // 「NO」
            noButton.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = -5607213053875748214L;

                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT, "[noButton] Button is clicked");
                    close();
                }
            });
        }
    }
}
