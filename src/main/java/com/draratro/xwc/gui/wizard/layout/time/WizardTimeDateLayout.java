/*
 * Builds the wizard page that sets the device date and time. The constructor looks up the timezone
 * and shutdown managers, places a WizardDateLayout, and enables Next only while its field holds a
 * non-null Date. init fills the field from the system calendar. apply shows a modal dialog whose
 * Finish button sends the chosen moment and zone to changeSystemDate. On success the dialog
 * closes, a reboot is requested and the page reloads. On failure an error notification appears and
 * the dialog stays open.
 */
package com.draratro.xwc.gui.wizard.layout.time;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.time.TimezoneManager;
import com.draratro.xwc.config.util.SystemShutdownManager;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.time.service.TimeServices;
import com.draratro.xwc.gui.config.util.service.UtilityServices;
import com.draratro.xwc.gui.wizard.layout.WizardContentLayout;
import com.vaadin.data.Property;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupDateField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.Calendar;
import java.util.Date;

/**
 * TIME_DATE設定画面
 */
public class WizardTimeDateLayout extends WizardContentLayout {
    private static final long serialVersionUID = 257196391624915767L;

    /** ロガー */
    protected static CustomLogger logger = new CustomLogger(WizardTimeDateLayout.class);

    /** WizardDateLayout */
    private WizardDateLayout dateLayout;

    /** PopupDateField */
    private PopupDateField dateField;

    /** 完了ダイアログ */
    private FinishDialog dialog;

    /** TimezoneManager */
    private TimezoneManager timezoneManager;

    /** SystemShutdownManager */
    private SystemShutdownManager systemShutdownManager;

    /**
     * コンストラクタ
     */
    public WizardTimeDateLayout() {
        // Managerを取得
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        // Each manager is looked up by bean name once per page instance. It is kept in a field for
        // init and the Finish handler.
        TimeServices timeServices = (TimeServices)helper.getBean("timeServices"); 
        timezoneManager = timeServices.getTimezoneManager();
        UtilityServices utilityServices = (UtilityServices)helper.getBean("utilityServices"); 
        systemShutdownManager = utilityServices.getSystemShutdownManager();

        // title
        Label title = new Label("<h1>Date Setting</h1>");
        addComponent(title);
        title.setContentMode(ContentMode.HTML);

        // message
        addComponent(new Label(StrResource.getResourceStr("WIZARD_MSG_DATE")));
        // HTML content makes the br render as a blank line instead of literal text.
        Label emptyLine = new Label("<br>");
        emptyLine.setContentMode(ContentMode.HTML);
        addComponent(emptyLine);

        // Panel【枠】
        Panel panel = new Panel(" ");
        addComponent(panel);

        // Panel【枠線なし】
        panel.addStyleName("borderless");

        // Layoutを設定
        dateLayout = new WizardDateLayout();
        // The new field is empty, so the check just below gets null and Next starts disabled until
        // a date arrives.
        panel.setContent(dateLayout);

        // 日付Fieldを取得
        dateField = dateLayout.getDateField();

        // 初期表示は未選択
        validateInputedValue((Date)dateField.getValue());

        // 入力チェック
        dateField.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1875190578169753039L;
            public void valueChange(Property.ValueChangeEvent event) {
                // Every change reruns the check, including the one init causes when it loads the
                // system date, so Next tracks whether the field holds a date.
                validateInputedValue((Date)dateField.getValue());
            }
        });

        // 設定完了ダイアログ
        dialog = new FinishDialog();
    }

    /**
     * 日付の入力値をチェックする。<br>
     * 入力値と、受け取った結果のstatusからenabledButtonを設定する。<br>
     */
    private void validateInputedValue(Date date) {
        // Only null disables Next; any non-null Date enables it, whatever its value.
        if (date != null && date instanceof Date) {
            logger.info(LogMarkerId.USER_INPUT, "[validateInputedValue] Correct date format (" + date.toString() + ")");
            setEnabledNextButton(true);
        } else {
            // NG
            logger.warn(LogMarkerId.USER_INPUT, "[validateInputedValue] Invalid date format");
            setEnabledNextButton(false);
        }
    }

    /**
     * Layoutを初期化する。
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        // システムからDate情報を取得
        Calendar calendar = timezoneManager.getSystemCalendar();
        // On null the field is cleared, which leaves Next disabled through the value listener.
        if (calendar == null) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get system date");
            dateLayout.init(null);
        } else {
            dateLayout.init(calendar);
        }
    }

    /**
     * 日付情報を設定する。<br>
     * 完了ダイアログを表示する。
     */
    public void apply() {
        logger.info(LogMarkerId.USER_INPUT, "[apply] apply system date");

        // Closing first detaches the dialog if it is still attached, because Vaadin does not add a
        // window that already has a parent. This way every apply can show the same instance again.
        dialog.close();
        UI.getCurrent().addWindow(dialog);
    }

    /**
     * 設定完了ダイアログ<br>
     * 設定完了アラートとFinish、Cancelボタンを持つ
     */
    private class FinishDialog extends Window {
        /**
         * It is an inner class so its buttons can reach the outer page's date field and managers.
         * A single instance is built in the constructor and reused by every apply.
         */
        private static final long serialVersionUID = 1240337490887844612L;

        /** ロガー */
        private CustomLogger localLogger = new CustomLogger(FinishDialog.class);

        /**
         * コンストラクタ
         */
        public FinishDialog() {
            // ダイアログの設定
            setClosable(false);
            // Modal with no close control, so the user leaves only through Finish or Cancel.
            setModal(true);
            setResizable(false);
            setDraggable(false);

            // Layout
            VerticalLayout mainLayout = new VerticalLayout();
            setContent(mainLayout);
            mainLayout.setMargin(true);
            mainLayout.setSpacing(true);
            mainLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);

            // 設定完了アラート
            Label alert = new Label(StrResource.getResourceStr("WIZARD_DIALOG_FINISH"));
            // Preformatted mode keeps the line breaks of the resource text.
            alert.setContentMode(ContentMode.PREFORMATTED);
            mainLayout.addComponent(alert);

            // ボタン
            HorizontalLayout sub = new HorizontalLayout();
            mainLayout.addComponent(sub);
            sub.setMargin(true);
            sub.setSpacing(true);

            // Finishボタン
            Button finish = new Button("Finish");
            // Cancelボタン
            Button cancel = new Button("Cancel");

            sub.addComponents(new Component[]{finish, cancel});

            finish.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = 4423214431217906629L;
                public void buttonClick(Button.ClickEvent event) {
                    localLogger.info(LogMarkerId.USER_INPUT, "[finishButton] Button is clicked");

                    // The value is read at click time, so whatever the field holds when Finish is
                    // pressed is what gets applied.
                    Date tmpDate = (Date)dateField.getValue();
                    if (tmpDate != null && tmpDate instanceof Date) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.setTime(tmpDate);
                        // setTime fixes the instant, then setTimeZone changes the zone without
                        // moving it. The manager therefore gets both the chosen moment and the
                        // zone it was entered in.
                        calendar.setTimeZone(dateField.getTimeZone());

                        localLogger.info(LogMarkerId.USER_INPUT, "[finishButton] Correct date format (" + tmpDate.toString() + ")");
                        // 日付を変更
                        boolean isSucceed = false;
                        // A false result keeps the dialog open and shows the error notification,
                        // so the user can retry or cancel.
                        isSucceed = timezoneManager.changeSystemDate(calendar);

                        if (isSucceed) {
                            // ポップアップを非表示
                            close();
                            // The dialog is closed before the reboot is requested. The page reload
                            // runs right after that request.
                            localLogger.info(LogMarkerId.USER_OUTPUT, "[finishButton] Succeeded to change system date");

                            // システムを再起動
                            systemShutdownManager.rebootSystem();

                            Page.getCurrent().reload();
                        } else {
                            localLogger.warn(LogMarkerId.USER_OUTPUT, "[finishButton] Failed to change system date");
                            // エラーメッセージを表示
                            Notification.show(StrResource.getResourceStr("TIME_ERR_DATE_CHANGE"), Notification.Type.ERROR_MESSAGE);
                        }
                    } else {
                        // NG
                        localLogger.warn(LogMarkerId.USER_INPUT, "[finishButton] Invalid date format");
                    }
                }
            });

            cancel.addClickListener(new Button.ClickListener() {
                private static final long serialVersionUID = -5371298038719410456L;
                public void buttonClick(Button.ClickEvent event) {
                    localLogger.info(LogMarkerId.USER_INPUT, "[cancelButton] Button is clicked");
                    // Cancel only closes the dialog, and nothing is sent to the managers.
                    close(); // close the window
                }
            });
        }
    }
}
