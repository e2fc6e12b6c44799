/*
 * Builds the wizard page for choosing the timezone around a WizardTimezoneLayout. It watches that
 * layout's country box and enables Next only while a country is selected. init lets the layout
 * load the current timezone. apply moves the wizard forward when the layout reports success, and
 * otherwise stays on the page with an error notification.
 */
package com.draratro.xwc.gui.wizard.layout.time;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.wizard.layout.WizardContentLayout;
import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;

/**
 * TIME_TZ設定画面
 */
public class WizardTimeTzLayout extends WizardContentLayout {
    private static final long serialVersionUID = 1846876790498029356L;

    /** ロガー */
    protected static CustomLogger logger = new CustomLogger(WizardTimeTzLayout.class);

    /**
     * Owns the region and country boxes. This page only observes the country box and delegates
     * init and apply to this layout.
     */
    private WizardTimezoneLayout timezoneLayout;

    public WizardTimeTzLayout() {
        // title
        Label title = new Label("<h1>Timezone Setting</h1>");
        addComponent(title);
        title.setContentMode(ContentMode.HTML);

        // message
        addComponent(new Label(StrResource.getResourceStr("WIZARD_MSG_TIMEZONE")));
        Label emptyLine = new Label("<br>");
        emptyLine.setContentMode(ContentMode.HTML);
        addComponent(emptyLine);

        // Panel【枠】
        Panel panel = new Panel(" ");
        addComponent(panel);

        // Panel【枠線なし】
        panel.addStyleName("borderless");

        // タイムゾーン設定layout
        timezoneLayout = new WizardTimezoneLayout();
        // The country box starts empty, so the check below gets null and Next starts disabled.
        panel.setContent(timezoneLayout);

        // 国名Boxを取得
        ComboBox countryBox = timezoneLayout.getCountryBox();

        // 初期表示は未選択
        validateInputedValue(countryBox.getValue());

        // 入力チェック
        countryBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 794052037395385696L;
            public void valueChange(Property.ValueChangeEvent event) {
                // This also fires for country changes made inside the timezone layout, such as its
                // init or its region listener refilling the list.
                validateInputedValue(countryBox.getValue());
            }
        });
    }

    /**
     * 国名の入力値をチェックする。<br>
     * 入力値と、受け取った結果のstatusからenabledButtonを設定する。<br>
     */
    private void validateInputedValue(Object countryName) {
        // Only null counts as invalid; an empty string would still enable Next, and the timezone
        // layout's apply rejects it separately.
        if (countryName == null) {
            logger.warn(LogMarkerId.USER_INPUT, "[validateInputedValue] Selected : null");
            // NG
            setEnabledNextButton(false);

        } else {
            logger.info(LogMarkerId.USER_INPUT, "[validateInputedValue] Selected : " + countryName);
            // OK
            setEnabledNextButton(true);
        }
    }

    /**
     * Layoutを初期化する。
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        // Setting the boxes from the current timezone fires the country listener, so Next reflects
        // the loaded value.
        timezoneLayout.init();
    }

    /**
     * タイムゾーン設定を適用する。<br>
     * 設定に成功した場合、次のページへ移動し、失敗した場合、現在のページに留まり、エラーを報告する。
     */
    public void apply() {
        // On failure the page and both boxes stay as they were, so the user can pick again and
        // retry.
        if (timezoneLayout.apply()) {
            // 成功
            fireNextEvent();
        } else {
            // 失敗
            // エラーメッセージを表示
            Notification.show(StrResource.getResourceStr("TIME_ERR_TIMEZONE_CHANGE"), Notification.Type.ERROR_MESSAGE);
        }
    }
}
