/*
 * Holds one popup date field for the wizard's date page, which reads it through getDateField. init
 * copies a calendar's instant and time zone into the field, or clears the field when the calendar
 * is null.
 */
package com.draratro.xwc.gui.wizard.layout.time;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.PopupDateField;
import com.vaadin.ui.VerticalLayout;

import java.util.Calendar;

/**
 * 日付の設定画面
 */
public class WizardDateLayout extends VerticalLayout {
    private static final long serialVersionUID = 5095164228534294066L;

    /** ロガー */
    protected static CustomLogger logger = new CustomLogger(WizardDateLayout.class);

    /** 日付フィールド */
    private PopupDateField dateField;

    /**
     * コンストラクタ<br>
     * 日付入力のlayoutを作成する。
     */
    public WizardDateLayout() {
        setSpacing(true);
        setMargin(true);

        //---- 日付フィールド
        dateField = new PopupDateField();
        addComponent(dateField);
        // Minute resolution lets the user pick hours and minutes but not seconds.
        dateField.setDateFormat("yyyy/MM/d HH:mm");

        //-- 表示パターンを「分」単位に設定
        dateField.setResolution(Resolution.MINUTE);
    }

    /**
     * 日付フィールドを取得する。
     * @return 日付フィールド
     */
    public PopupDateField getDateField() {
        return dateField;
    }

    /**
     * 日付を初期化する。
     * @param calendar 実機から取得した日付
     */
    public void init(Calendar calendar) {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        if (calendar == null) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[init] Date is null");
            dateField.setValue(null);
        } else {
            logger.info(LogMarkerId.USER_OUTPUT, "[init] Date : " + calendar.toString());
            dateField.setValue(calendar.getTime());
            // A Date carries no zone, so this zone decides which local time the field shows. The
            // Finish handler later reads it back through getTimeZone to build the calendar it
            // sends to the manager.
            dateField.setTimeZone(calendar.getTimeZone());
        }
    }
}
