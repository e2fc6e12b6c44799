/*
 * Builds a two-level timezone picker: a region box filled from the manager's continent names, and
 * a country box refilled from a region-to-countries map on every region change. init splits the
 * current timezone id "Region/Country" at its slash and sets region first, then country. apply
 * joins the selections back with a slash and passes the result to changeSystemTimezone, returning
 * the manager's result.
 */
package com.draratro.xwc.gui.wizard.layout.time;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.time.TimezoneManager;
import com.draratro.xwc.config.time.model.Continent;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.config.time.service.TimeServices;
import com.vaadin.data.Property;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * タイムゾーンの設定画面
 */
public class WizardTimezoneLayout extends VerticalLayout {
    private static final long serialVersionUID = -1369246143046251296L;

    /** ロガー */
    protected static CustomLogger logger = new CustomLogger(WizardTimezoneLayout.class);

    /** 地域名Box */
    private ComboBox regionBox;

    /** 国名Box */
    private ComboBox countryBox;

    //map<地域, 地域名>
    private EnumMap<Continent, String> continentMap;
    //map<Region, list<Country>>
    private Map<String, ArrayList<String>> regionCountryMap;
    //timezone
    private TimezoneManager timezoneManager;

    /**
     * コンストラクタ<br>
     * タイムゾーン設定のlayoutを作成する。
     */
    public WizardTimezoneLayout() {
        // layoutを設定
        setSpacing(true);
        setMargin(true);

        // region
        HorizontalLayout regionLayout = new HorizontalLayout();
        addComponent(regionLayout);
        regionLayout.setSpacing(true);

        // regionラベル
        regionLayout.addComponent(new Label("Region : "));

        // 地域名Box
        regionBox = new ComboBox();
        regionLayout.addComponent(regionBox);
        // Null selection is disallowed, so the user is offered no empty entry in either box.
        regionBox.setNullSelectionAllowed(false);

        // country
        HorizontalLayout countryLayout = new HorizontalLayout();
        addComponent(countryLayout);
        countryLayout.setSpacing(true);

        // countryラベル
        countryLayout.addComponent(new Label("Country : "));

        // 国名Box
        countryBox = new ComboBox();
        countryLayout.addComponent(countryBox);
        countryBox.setNullSelectionAllowed(false);

        // regionboxに値をセットする
        // Managerを取得
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        TimeServices timeServices = (TimeServices)helper.getBean("timeServices");
        timezoneManager = timeServices.getTimezoneManager();

        // The continent display names serve both as region box items and as keys of
        // regionCountryMap. A selected region value can therefore be looked up in that map
        // directly.
        continentMap = timezoneManager.getContinentNameMap();
        regionCountryMap = new HashMap<String, ArrayList<String>>();
        EnumMap<Continent, ArrayList<String>> continentCountryMap = timezoneManager.getContinentCountryMap();
        if (continentMap != null && !continentMap.isEmpty()) {
            // Regions appear in the enum's declaration order. The loop is skipped when the name
            // map is null or empty, which leaves both boxes without items.
            for (Continent continent : Continent.values()) {
                String region = continentMap.get(continent);
                regionBox.addItem(region);
                // If two continents had the same name, the later one's country list would replace
                // the earlier one's in the map.
                regionCountryMap.put(region, continentCountryMap.get(continent));
            }
        }

        regionBox.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = -7961354137938759786L;
            public void valueChange(Property.ValueChangeEvent event) {
                if (regionBox.getValue() == null) {
                    logger.warn(LogMarkerId.USER_INPUT, "[regionBox] Selected : null");
                    // Clearing the items on every region change keeps countries of the previous
                    // region from staying selectable.
                    countryBox.removeAllItems();
                } else {
                    logger.info(LogMarkerId.USER_INPUT, "[regionBox] Selected : " + regionBox.getValue().toString());
                    // ComboBox内アイテムの更新
                    countryBox.removeAllItems();
                    // init and apply treat these strings as the part after the slash, so region
                    // Asia with item Tokyo stands for Asia/Tokyo.
                    List<String> countryList = regionCountryMap.get(regionBox.getValue());
                    for (String country : countryList) {
                        countryBox.addItem(country);
                    }
                }
            }
        });
    }

    /**
     * 国名Boxを取得する。
     * @return 国名Box
     */
    public ComboBox getCountryBox() {
        return countryBox;
    }

    /**
     * タイムゾーンを初期化する。
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

        // 現在のタイムゾーンを取得
        String timezone = timezoneManager.getCurrentTimezone();
        if(timezone == null) {
            logger.warn(LogMarkerId.INPUT, "[init] Current timezone is null");
            regionBox.setValue(null);
        } else {
            logger.info(LogMarkerId.INPUT, "[init] Current timezone :" + timezone);

            // timezone名から地域と国名を取得
            String regex = "^([^/]*)/([^/]*)$";
            // The pattern needs exactly one slash with text on either side. Asia/Tokyo gives
            // region Asia and country Tokyo, while UTC or America/Argentina/Buenos_Aires do not
            // match and leave the region cleared.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(timezone);
            if (m.find()) {
                String region = m.group(1);
                String country = m.group(2);
                // Region must be set first because its listener empties and refills the country
                // box, which would drop a country set earlier.
                regionBox.setValue(region);
                countryBox.setValue(country);
            } else {
                logger.warn(LogMarkerId.INPUT, "[init] Current timezone is illegal");
                regionBox.setValue(null);
            }
        }
    }

    /**
     * 国名を適用する。
     * @return 処理結果(成功true/失敗false)
     */
    public boolean apply() {
        logger.info(LogMarkerId.USER_INPUT, "[apply] apply timezone");

        // 国名を取得
        String countryName = (String) countryBox.getValue();
        logger.info(LogMarkerId.USER_INPUT, "[apply] Selected country Name : " + countryName);
        // Null or empty means nothing is chosen, and the manager is not called.
        if (countryName == null || countryName.isEmpty()) {
            // 国名が選択されていない
            logger.warn(LogMarkerId.USER_OUTPUT, "[apply] Country is not selected");
            return false;
        }

        // タイムゾーンを設定
        if (timezoneManager.changeSystemTimezone(regionBox.getValue() + "/" + countryName)) {
            // 成功
            return true;
        } else {
            // Reached when the manager rejects the joined id, for example Asia plus Tokyo giving
            // Asia/Tokyo. The method then falls through to false.
            logger.warn(LogMarkerId.USER_OUTPUT, "[apply] Failed to change timezone");
        }
        return false;
    }
}
