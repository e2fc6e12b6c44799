/*
 * Builds the System Config screen: an SCS panel with MAC and group id, one panel per unit with a
 * Configure button, and buttons to update data or show every module. Every refresh goes through
 * the progress window. init opens it, and doMainProcess asks ModuleConfigManager to update its
 * module database. On success, doMainProcess calls initSystemConfigLayout inside UI.access,
 * passing the time taken before the update. initSystemConfigLayout loads the group data for that
 * time and fills the labels and unit layouts, or clears them and shows an error. Closing any
 * subwindow calls init, so whatever was changed there is read back through a fresh update.
 */
package com.draratro.xwc.gui.config.system.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.GroupModuleData;
import com.draratro.xwc.config.system.model.UnitModuleData;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.system.layout.subwindow.AllModuleWindow;
import com.draratro.xwc.gui.config.system.layout.subwindow.ScsGroupConfigWindow;
import com.draratro.xwc.gui.config.system.layout.subwindow.UnitConfigWindow;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.Calendar;
import java.util.List;

@SuppressWarnings("serial")
public class SystemConfigLayout extends VerticalLayout {
    private static final long serialVersionUID = -7578448079904276910L;

    protected static CustomLogger logger = new CustomLogger(
            SystemConfigLayout.class);

    /**
     * Starts at -1 and is reset to -1 on every reload. Configure therefore opens a unit window
     * only after a successful load has stored an id from 1 to NUM_GROUP.
     */
    private short groupId = -1; //SCSのgroupId

    private Label scsMacAddressLabel; //SCSのMACアドレスを表示する
    private Label groupIdLabel; //SCSのgroupIdを表示する
    /**
     * Entry i shows unit i+1. This array and configureButtons both have NUM_UNIT entries and share
     * the same index.
     */
    private UnitDataLayout[] unitDataLayoutArray; //UnitのModule構成を表示する

    private ModuleConfigManager moduleConfigManager; //ModuleConfigManager
    private Button changeButton; //SCSのgroupIdの変更ボタン
    private Button[] configureButtons; //Unit構成変更ボタン
    /**
     * Performs the update in doMainProcess. Both init and the Update Config Data button open it.
     */
    private ProgressWindowController updateProgress; //マネージャーより system config を更新する process

    /**
     * クラス初期化
     */
    public SystemConfigLayout() {
        /* レイアウトの設定 */
        this.setSpacing(true);
        this.setMargin(true);

        /* タイトル */
        this.addComponent(new Label("<h1>System Config</h1>", ContentMode.HTML));

        /* Progress Window */
        this.updateProgress = new ProgressWindowController(
                StrResource.getResourceStr("SYSCONF_PROGRESS_UPDATE")) {
            // The manager update runs here, and every UI change is handed to UI.access, which
            // holds the session lock while the layout or notification is changed.
            @Override
            public void doMainProcess() {
                // Captured before the update starts, so initSystemConfigLayout uses the moment the
                // refresh began as its reference time.
                final Calendar calendar = Calendar.getInstance();
                if (SystemConfigLayout.this.moduleConfigManager
                        .updateModuleConfigDB()) {
                    UI.getCurrent().access(new Runnable() {
                        @Override
                        public void run() {
                            initSystemConfigLayout(calendar);
                        }
                    });
                    logger.info(
                            LogMarkerId.USER_OUTPUT,
                            "[doMainProcess] Succeeded to update systemconfig database");
                } else {
                    // On failure the screen keeps its previous contents and only an error
                    // notification is added.
                    UI.getCurrent().access(new Runnable() {
                        @Override
                        public void run() {
                            Notification.show(
                                    StrResource
                                            .getResourceStr("SYSCONF_ERR_UPDATE"),
                                    Notification.Type.ERROR_MESSAGE);
                        }
                    });
                    logger.warn(
                            LogMarkerId.USER_OUTPUT,
                            "[doMainProcess] Failed to update systemconfig database");
                }
            }
        };

        //ModuleConfigManager初期化
        final SpringContextHelper helper = new SpringContextHelper(
                VaadinServlet.getCurrent().getServletContext());
        // Looked up from the Spring context of the current servlet. doMainProcess reads
        // moduleConfigManager through the outer instance when the progress window runs.
        final SystemConfigServices systemConfigServices = (SystemConfigServices) helper
                .getBean("systemConfigServices");
        this.moduleConfigManager = systemConfigServices
                .getModuleConfigManager();

        Panel scsPanel = new Panel("SCS");
        this.addComponent(scsPanel);
        VerticalLayout scsLayout = new VerticalLayout();
        scsLayout.setMargin(true);
        scsPanel.setContent(scsLayout);
        // Holds placeholder text until initSystemConfigLayout or clearLayout sets the real value.
        scsMacAddressLabel = new Label("MAC :");
        scsLayout.addComponent(scsMacAddressLabel);

        HorizontalLayout groupIdLayout = new HorizontalLayout();
        groupIdLayout.setSpacing(true);
        scsLayout.addComponent(groupIdLayout);
        groupIdLabel = new Label("Group ID : ");
        changeButton = new Button("Change");
        groupIdLayout.addComponents(new Component[] {groupIdLabel, changeButton});
        groupIdLayout.setComponentAlignment(groupIdLabel, Alignment.MIDDLE_CENTER);
        groupIdLayout.setComponentAlignment(changeButton, Alignment.MIDDLE_CENTER);

        /* ScsGroupConfig Window を作成, and listenerを追加 */
        final ScsGroupConfigWindow scsGroupConfigWindow = new ScsGroupConfigWindow();
        // Closing the group window starts a full update through init, so the screen reflects what
        // the manager reports afterwards.
        scsGroupConfigWindow.addCloseListener(new Window.CloseListener() {
            private static final long serialVersionUID = -352000830817646784L;

            @Override
            public void windowClose(Window.CloseEvent e) {
                SystemConfigLayout.this.init();
            }
        });
        this.changeButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = -5843264379284801732L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT,
                        "[changeButton] Button is clicked");
                // If the window prepares successfully, close() first detaches it in case it is
                // already open, so addWindow can attach it again. If preparation fails, the layout
                // is refreshed instead.
                if (scsGroupConfigWindow.init()) {
                    scsGroupConfigWindow.close();
                    UI.getCurrent().addWindow(scsGroupConfigWindow);
                } else {
                    SystemConfigLayout.this.init();
                }
            }
        });

        HorizontalLayout unitDataArea = new HorizontalLayout();
        // Both arrays hold one slot per unit, and slot i is unit id i+1.
        this.unitDataLayoutArray = new UnitDataLayout[UnitDataModel.NUM_UNIT];
        this.configureButtons = new Button[UnitDataModel.NUM_UNIT];

        // Unit Layout
        for (int i = 0; i < UnitDataModel.NUM_UNIT; i++) {
            // Unit ids are 1-based, so loop index 0 becomes Unit1.
            final short unitId = (short) (i + 1);
            Panel panel = new Panel("Unit" + unitId);
            VerticalLayout panelLayout = new VerticalLayout();
            panelLayout.setMargin(true);

            /* UnitDataLayout を取得 */
            this.unitDataLayoutArray[i] = new UnitDataLayout((short) (i + 1));
            panelLayout.addComponent(this.unitDataLayoutArray[i]);

            /* UnitConfigWindow を作成 */
            final UnitConfigWindow unitConfigWindow = new UnitConfigWindow(
                    unitId);
            // Each unit window has its own close listener, and each one reloads the whole layout
            // rather than just its unit.
            unitConfigWindow.addCloseListener(new Window.CloseListener() {
                private static final long serialVersionUID = 474791023208388774L;
                @Override
                public void windowClose(Window.CloseEvent e) {
                    SystemConfigLayout.this.init();
                }
            });

            /* Button表示 */
            this.configureButtons[i] = new Button("Configure");
            this.configureButtons[i].addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = -685265588283018344L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    logger.info(LogMarkerId.USER_INPUT,
                            "[configureButton] Button is clicked");
                    // Example: before any successful load groupId is -1, so a click only logs a
                    // warning. After a load that reports group 3, the window opens.
                    if (0 < SystemConfigLayout.this.groupId && SystemConfigLayout.this.groupId <= UnitDataModel.NUM_GROUP) { //groupId は 1-8
                        unitConfigWindow.show();
                    } else {
                        logger.warn(
                                LogMarkerId.USER_OUTPUT,
                                "[configuredButton] Gropu ID is out of range (" + SystemConfigLayout.this.groupId + ")");
                    }
                }
            });
            panelLayout.addComponent(this.configureButtons[i]);
            panelLayout.setComponentAlignment(this.configureButtons[i], Alignment.MIDDLE_CENTER);
            panel.setContent(panelLayout);

            /* Panelを表示 */
            unitDataArea.addComponent(panel);
        }

        this.addComponent(unitDataArea);

        Panel buttonPanel = new Panel();
        this.addComponent(buttonPanel);
        HorizontalLayout buttonLayout = new HorizontalLayout();
        buttonLayout.setSpacing(true);
        buttonLayout.setMargin(true);
        buttonPanel.setContent(buttonLayout);

        // Starts the same progress-window update that init uses, but without the init log line.
        Button updateButton = new Button("Update Config Data");
        buttonLayout.addComponent(updateButton);
        updateButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = -1636582179631050224L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT,
                        "[updateButton] Button is clicked");
                /* マネージャーよりデータを更新する処理 */
                SystemConfigLayout.this.updateProgress.showProgressWindow();
            }
        });

        Button showButton = new Button("Show All Modules");
        buttonLayout.addComponent(showButton);
        // The same window instance is reused on every click.
        final AllModuleWindow allModuleWindow = new AllModuleWindow();
        allModuleWindow.addCloseListener(new Window.CloseListener() {
            private static final long serialVersionUID = -5613104872110714060L;

            @Override
            public void windowClose(Window.CloseEvent e) {
                    SystemConfigLayout.this.init();
            }
        });
        showButton.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 999615055833692084L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                logger.info(LogMarkerId.USER_INPUT,
                        "[showButton] Button is clicked");
                // Detaches the window if it is already open so addWindow can attach it again. init
                // runs after attaching, so it fills a window that is already on screen.
                allModuleWindow.close();
                UI.getCurrent().addWindow(allModuleWindow);
                allModuleWindow.init();
            }
        });
    }

    /**
     * manager よりシステムconfigファイルを更新した後，表示を更新する
     */
    public void init() {
        // The layout changes only if the update in doMainProcess succeeds. Otherwise the old data
        // stays and an error notification appears.
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        /* Progress Window 開始 */
        this.updateProgress.showProgressWindow();
    }

    /**
     * 引数の時刻を基準にModule情報を取得し，表示処理に移る
     */
    public void initSystemConfigLayout(Calendar calendar) {
        // Reads group data for the given reference time and then either fills every SCS and unit
        // field or clears them all.
        logger.info(
                LogMarkerId.USER_OUTPUT,
                "[initSystemConfigLayout] Initialize SystemConfigLayout");

        /* ModuleConfigDBから取得 */
        GroupModuleData groupModuleData = this.moduleConfigManager
                .getModuleConfigDataFromDB(calendar);

        /* SCSの情報（群情報）がない，または unitModuleDataList が空の場合 */
        this.groupId = -1; // 更新用に保持するgroupIdも初期化
        // groupId was reset just above, so a failed load also blocks Configure clicks until the
        // next successful one.
        if (groupModuleData == null
                || groupModuleData.getUnitModuleDataList().isEmpty()) {
            if (groupModuleData == null) {
                logger.warn(LogMarkerId.USER_OUTPUT,
                        "[init] groupModuleData is null");
            } else if (groupModuleData.getUnitModuleDataList().isEmpty()) {
                logger.warn(LogMarkerId.USER_OUTPUT,
                        "[init] unitModuleDataList is empty");
            }
            // clearLayout disables Change and every Configure button, leaving Update Config Data
            // and Show All Modules as the ways to retry.
            this.clearLayout(); //レイアウトを初期化し，以降の処理を終了

            Notification.show(StrResource.getResourceStr("SYSCONF_ERR_GET_CONFIG"),
                    Notification.Type.ERROR_MESSAGE);

            return;
        }

        /*--------------------------------*/
        /* 各レイアウトの表示を実行 */
        /*--------------------------------*/

        // SCS panel
        this.scsMacAddressLabel.setValue("MAC : "
                + groupModuleData.getScs().getMacAddress());
        // Stored for the Configure range check. This line needs getScs() to be non-null whenever
        // the unit list is not empty.
        this.groupId = groupModuleData.getScs().getGroupId();
        this.groupIdLabel.setValue("Group ID : " + Short.toString(groupId));
        // Re-enabled here because an earlier failed load may have disabled it.
        this.changeButton.setEnabled(true);

        // unit panel : 未接続エラーをチェックしてから，各unit情報を更新する
        final List<UnitModuleData> unitModuleDataList = groupModuleData
                .getUnitModuleDataList();
        for (int i = 0; i < UnitDataModel.NUM_UNIT; i++) {
            // Entries are taken by position, so entry i is shown as unit i+1 and the list must
            // hold at least NUM_UNIT entries.
            final UnitModuleData unitModuleData = unitModuleDataList.get(i);
            // Uses the same reference time as the group data, so the unit layout and its error
            // lines come from the same moment.
            final List<Integer> errorLineList = this.moduleConfigManager
                    .getErrorLines((short) (i + 1), calendar); //未接続panelのlineIdを取得

            this.unitDataLayoutArray[i].init(unitModuleData, errorLineList);
            // Re-enabled for the same reason as the Change button.
            this.configureButtons[i].setEnabled(true);
        }
    }

    /**
     * システム情報が取得できなかった場合にレイアウトの表示をクリアする
     */
    private void clearLayout() {
        // Called only when no usable group data exists. groupId is already -1 here, so Configure
        // would also be refused by its range check.
        this.scsMacAddressLabel.setValue("MAC : " + "Not Found");
        this.groupIdLabel.setValue("Group ID :");
        this.changeButton.setEnabled(false);
        for (int i = 0; i < UnitDataModel.NUM_UNIT; i++) {
            this.unitDataLayoutArray[i].init(null, null);
            this.configureButtons[i].setEnabled(false);
        }
    }
}
