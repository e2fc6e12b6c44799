/*
 * Top-level wizard view: it stacks a content panel, which takes the spare height, above a panel
 * holding the current page's button bar. The constructor builds every page once, in LayoutIndex
 * order, and registers itself as each page's listener, so the pages' Next, Prev and Cancel events
 * all come back here. init() must be called before anything is displayed; it shows the first page.
 * goNext and goPrev then move layoutIndex by one and show the page again, which reruns that page's
 * init(). Pages stay alive in the list, so the fields they hold keep their values when the user
 * moves back and forth.
 */
package com.draratro.xwc.gui.wizard.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.wizard.event.WizardEvent;
import com.draratro.xwc.gui.wizard.event.WizardListener;
import com.draratro.xwc.gui.wizard.layout.network.WizardNetworkSettingLayout;
import com.draratro.xwc.gui.wizard.layout.network.WizardNetworkSettingResultLayout;
import com.draratro.xwc.gui.wizard.layout.system.WizardSysConfResultLayout;
import com.draratro.xwc.gui.wizard.layout.system.WizardSysConfScsLayout;
import com.draratro.xwc.gui.wizard.layout.system.unit.WizardSysConfAllUnitLayout;
import com.draratro.xwc.gui.wizard.layout.time.WizardTimeDateLayout;
import com.draratro.xwc.gui.wizard.layout.time.WizardTimeTzLayout;
import com.vaadin.server.Page;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ウィザード画面レイアウト コンテンツ表示 + 下部にボタン表示(prev, next)
 */
public class WizardLayout extends VerticalLayout implements WizardListener {

    /**
     * my logger
     */
    protected static CustomLogger logger = new CustomLogger(WizardLayout.class);

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1313943001924560860L;

    /**
     * コンテンツ一覧
     */
    private List<WizardContentLayout> wizardLayoutList;
    /**
     * コンテンツ表示パネル
     */
    private Panel contentPanel;
    /**
     * ボタン表示パネル
     */
    private Panel buttonPanel;
    /**
     * コンテンツ index
     */
    private int layoutIndex = 0;

    /**
     * コンテンツID
     */
    private enum LayoutIndex {
        /**
         * The ordinals double as list positions: TOP is 0 and DATE is 7, so the eight pages fill
         * indices 0 to 7.
         */
        TOP,
        NETWORK,
        NETWORK_RESULT,
        SYSCONF_SCS,
        SYSCONF_UNIT,
        SYSCONF_RESULT,
        TIMEZONE,
        DATE,
    }

    /**
     * initialization
     */
    public WizardLayout() {

        // initial layout
        setMargin(true);
        setSpacing(true);
        setSizeFull();

        // layout definition
        contentPanel = new Panel();
        addComponent(contentPanel);
        contentPanel.addStyleName(CustomizeStyles.WIZARD_CONTENT_PANEL);
        buttonPanel = new Panel();
        // The button panel is added after the content panel, so the buttons appear beneath the
        // page.
        addComponent(buttonPanel);
        buttonPanel.addStyleName("borderless");

        // create contents
        wizardLayoutList = new ArrayList<WizardContentLayout>();
        WizardContentLayout topLayout = new StartContentLayout();
        // Each page reports its button events back to this wizard.
        topLayout.addWizardListener(this);
        // Inserting at an index only works because each page goes in at an index equal to the
        // current list size; adding out of ordinal order would either shift earlier pages off
        // their enum position or throw IndexOutOfBoundsException.
        wizardLayoutList.add(LayoutIndex.TOP.ordinal(), topLayout);
        WizardContentLayout networkLayout = new WizardNetworkSettingLayout();
        networkLayout.addWizardListener(this);
        wizardLayoutList.add(LayoutIndex.NETWORK.ordinal(), networkLayout);
        WizardContentLayout networkResultLayout = new WizardNetworkSettingResultLayout();
        networkResultLayout.addWizardListener(this);
        wizardLayoutList.add(LayoutIndex.NETWORK_RESULT.ordinal(), networkResultLayout);
        WizardContentLayout sysconfScsLayout = new WizardSysConfScsLayout();
        sysconfScsLayout.addWizardListener(this);
        wizardLayoutList.add(LayoutIndex.SYSCONF_SCS.ordinal(), sysconfScsLayout);
        WizardContentLayout sysconfUnitLayout = new WizardSysConfAllUnitLayout();
        sysconfUnitLayout.addWizardListener(this);
        wizardLayoutList.add(LayoutIndex.SYSCONF_UNIT.ordinal(), sysconfUnitLayout);
        WizardContentLayout sysconfResultLayout = new WizardSysConfResultLayout();
        sysconfResultLayout.addWizardListener(this);
        wizardLayoutList.add(LayoutIndex.SYSCONF_RESULT.ordinal(), sysconfResultLayout);
        WizardContentLayout timezoneLayout = new WizardTimeTzLayout();
        timezoneLayout.addWizardListener(this);
        wizardLayoutList.add(LayoutIndex.TIMEZONE.ordinal(), timezoneLayout);
        WizardContentLayout dateLayout = new WizardTimeDateLayout();
        dateLayout.addWizardListener(this);
        wizardLayoutList.add(LayoutIndex.DATE.ordinal(), dateLayout);

        // 最初に表示するページ
        layoutIndex = LayoutIndex.TOP.ordinal();

    }

    /**
     * 初期化
     */
    public void init() {
        // The index is reset to the first page even if the user had moved on, so calling init()
        // again restarts the display, while each page keeps its own fields.
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
        // 最初に表示するページ
        layoutIndex = LayoutIndex.TOP.ordinal();
        showLayout();
    }

    /**
     * 現在のレイアウトを表示
     */
    private void showLayout() {

        logger.info(LogMarkerId.USER_OUTPUT, "[showLayout] Show layout (index : " + layoutIndex + ")");
        // goNextPage and goPrevPage keep layoutIndex between 0 and size minus 1, so this lookup
        // stays in range.
        WizardContentLayout currentContent = wizardLayoutList.get(layoutIndex);

        // パネルのサイズ設定
        buttonPanel.setSizeUndefined();
        buttonPanel.setWidth("100%");
        contentPanel.setSizeFull();
        // The content panel takes all spare height, while the button panel keeps its bar's natural
        // height at full width.
        setExpandRatio(contentPanel, 1.0f);

        // コンテンツによってボタンは違う可能性(通常は同じ)
        HorizontalLayout buttonLayout = currentContent.getButtonLayout();

        // コンテンツ初期化
        currentContent.init();

        // 設定
        contentPanel.setContent(currentContent);
        // The page's init() has already run at this point, including when the user returns with
        // Prev. Each page has its own bar instance, and setting it here replaces the previous
        // page's bar in the shared panel.
        buttonPanel.setContent(buttonLayout);
    }

    /**
     * 次ページへ遷移
     */
    public void goNextPage() {
        // With eight pages the last index is 7, so Next on the DATE page leaves the index at 7 and
        // only logs a warning.
        if (layoutIndex < wizardLayoutList.size() - 1) {
            // 次のレイアウト
            layoutIndex++;
            // showLayout runs before the log line, so the logged index is the page now displayed.
            showLayout();
            logger.info(LogMarkerId.USER_OUTPUT, "[goNextPage] go next page (index : " + layoutIndex + ")");
        } else {
            // レイアウト終り
            logger.warn(LogMarkerId.USER_OUTPUT, "[goNextPage] last layout");
        }
    }

    /**
     * 前ページへ遷移
     */
    private void goPrevPage() {
        // At index 0 nothing changes, and the start page also disables its Prev button in its
        // constructor.
        if (layoutIndex > 0) {
            // 前のレイアウト
            layoutIndex--;
            showLayout();
            logger.info(LogMarkerId.USER_OUTPUT, "[goPrevPage] go previous page (index : " + layoutIndex + ")");
        } else {
            // 先頭のレイアウト
            logger.warn(LogMarkerId.USER_OUTPUT, "[goPrevPage] last layout");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void goNext(WizardEvent event) {
        logger.info(LogMarkerId.USER_OUTPUT, "[goNext] Go next content");
        // This is reached after a page's apply() calls fireNextEvent(), not directly from the Next
        // click.
        goNextPage();
    }

    /** {@inheritDoc} */
    @Override
    public void goPrev(WizardEvent event) {
        logger.info(LogMarkerId.USER_OUTPUT, "[goPrev] Go previous content");
        // This is reached straight from the Prev click, without calling the page's apply().
        goPrevPage();
    }

    /** {@inheritDoc} */
    @Override
    public void cancel(WizardEvent event) {
        // It only logs; the current page and index are left as they are.
        logger.info(LogMarkerId.USER_OUTPUT, "[cancel] Cancel wizard");
    }

    /**
     * 開始画面 (ウィザード開始画面表示)
     */
    private class StartContentLayout extends WizardContentLayout {
        /**
         * my logger
         */
        private CustomLogger localLogger = new CustomLogger(StartContentLayout.class);

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = -8791844114980165428L;

        /**
         * 初期化
         */
        public StartContentLayout() {
            // The page fills the content panel so the title can be centred in it.
            setSizeFull();
            Label titleLabel = new Label("SCS Setting Wizard");
            addComponent(titleLabel);
            titleLabel.addStyleName(CustomizeStyles.WIZARD_TITLE_LABEL);
            titleLabel.setSizeUndefined();
            setComponentAlignment(titleLabel, Alignment.MIDDLE_CENTER);
            // Prev is disabled on the first page; goPrevPage would also ignore it at index 0.
            setEnabledPrevButton(false);
        }

        /** {@inheritDoc} */
        @Override
        public void init() {
            // The title font size is 7% of the current main content height, truncated to an int: a
            // height of 600 gives 42px. A rule is added to the page's styles on each call, so the
            // size is worked out again from the height whenever this page is shown.
            localLogger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
            // スタイル変更
            Page.getCurrent().getStyles()
            .add(".wizard-title-label {font-size: "
                    + (int) (LayoutSize.getCurrentMainContentHeight() * 0.07) + "px !important;}");
        }

        /** {@inheritDoc} */
        @Override
        public void apply() {
            // The start page has nothing to save, so Next always advances straight to the network
            // page.
            localLogger.info(LogMarkerId.USER_OUTPUT, "[apply] nothing to do");
            // 変更点がないのでnextを通知
            fireNextEvent();
        }

    }
}
