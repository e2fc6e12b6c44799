/*
 * Base for each wizard page: a full-width vertical layout that also builds its own Prev/Next
 * button bar, which the enclosing wizard fetches and shows beneath the page. Prev and Cancel
 * clicks go straight to the single registered WizardListener. A Next click first calls the
 * subclass's apply(), and the subclass moves the wizard on by calling fireNextEvent() when it has
 * finished. Subclasses supply init(), which the wizard runs each time the page is shown, and
 * apply(). The button bar is created in this constructor, so subclass constructors can already
 * toggle the buttons.
 */
package com.draratro.xwc.gui.wizard.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.gui.wizard.event.WizardEvent;
import com.draratro.xwc.gui.wizard.event.WizardListener;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

/**
 * ウィザード コンテンツレイアウト 各コンテンツ画面のレイアウトに継承させる
 */
public abstract class WizardContentLayout extends VerticalLayout {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 6685776630858285503L;

    /**
     * my logger
     */
    protected static CustomLogger logger = new CustomLogger(WizardContentLayout.class);

    /**
     * このコンテンツ用のボタンレイアウト 各コンテンツ毎に表示するボタンは変更することが可能にしておく
     */
    private ButtonLayout buttonLayout;

    /**
     * イベントリスナー
     */
    private WizardListener wizardListener;

    /**
     * イベントリスナーを登録
     *
     * @param listener event-listener
     */
    public void addWizardListener(WizardListener listener) {
        // Only one listener is held, so registering a second replaces the first, and every event
        // goes to whichever was set last.
        this.wizardListener = listener;
    }

    /**
     * イベントリスナーを削除
     *
     * @param listener event-listener
     */
    public void removeWizardListener(WizardListener listener) {
        // After this, Prev and Cancel clicks and fireNextEvent() only log, because each checks the
        // listener for null before calling it.
        this.wizardListener = null;
    }

    /**
     * 初期化 (各レイアウトは継承して、init() , apply() は実装)
     */
    public WizardContentLayout() {
        setSpacing(true);
        setMargin(true);
        // The height follows the content, while the width fills the panel the wizard puts this
        // page into.
        setSizeUndefined();
        setWidth("100%");
        // The bar is built here, before any subclass constructor body runs, so subclasses can call
        // setEnabledPrevButton or setEnabledNextButton from their own constructors, as the start
        // page does.
        buttonLayout = new ButtonLayout();
    }

    /**
     * ボタンレイアウト取得
     *
     * @return HorizontalLayout
     */
    public HorizontalLayout getButtonLayout() {
        // The same instance is returned on each call, and the wizard places it in its button panel
        // whenever this page is shown.
        return buttonLayout;
    }

    /**
     * 画面Init (レイアウトは各画面によって変わる可能性が大きいので、継承して実装)
     */
    public abstract void init();

    /**
     * 各画面の内容を適用 (レイアウトは各画面によって変わる可能性が大きいので、継承して実装)
     */
    public abstract void apply();

    /**
     * 下側のボタンレイアウト画面 Prev, Next(右下)
     */
    private class ButtonLayout extends HorizontalLayout {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = -1034740678274150956L;

        /**
         * my logger
         */
        private CustomLogger localLogger = new CustomLogger(ButtonLayout.class);
        /**
         * Prev Button
         */
        private Button prevButton;
        /**
         * Next Button
         */
        private Button nextButton;
        /**
         * Cancel Button
         */
        private Button cancelButton;

        /**
         * initialization
         */
        public ButtonLayout() {
            // initial settings
            setSpacing(true);
            setMargin(true);
            setSizeFull();

            // create buttons
            prevButton = new Button("Prev");
            nextButton = new Button("Next");
            cancelButton = new Button("Cancel");

            // RightButton Layout
            HorizontalLayout rightButtons = new HorizontalLayout();
            addComponent(rightButtons);
            // The right-aligned group is the bar's only direct child, so both buttons sit at the
            // middle right of the bar.
            setComponentAlignment(rightButtons, Alignment.MIDDLE_RIGHT);
            rightButtons.setSpacing(true);
            // Margins are set only on the right and left, since MarginInfo takes top, right,
            // bottom, left in that order.
            rightButtons.setMargin(new MarginInfo(false, true, false, true));

            // prev & next button layout
            HorizontalLayout prevNextLayout = new HorizontalLayout();
            prevNextLayout.setSpacing(true);
            // Prev sits in its own layout, and that layout's right margin adds extra space between
            // Prev and Next.
            prevNextLayout.setMargin(new MarginInfo(false, true, false, false));
            prevNextLayout.addComponent(prevButton);

            // add prev & next button layout
            rightButtons.addComponents(prevNextLayout, nextButton);

            // button click listener
            prevButton.addClickListener(new Button.ClickListener() {
                /**
                 * serialVersionUID
                 */
                private static final long serialVersionUID = -6545956374618767959L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    localLogger.info(LogMarkerId.USER_INPUT, "[prevButton] Button is clicked");
                    // With no listener registered, the click is only logged.
                    if (wizardListener != null) {
                        wizardListener.goPrev(new WizardEvent(this));
                    }
                }
            });
            nextButton.addClickListener(new Button.ClickListener() {
                /**
                 * serialVersionUID
                 */
                private static final long serialVersionUID = 3705762448429387648L;

                // Next does not notify the listener itself: the subclass's apply() runs first, and
                // the wizard advances only if apply() calls fireNextEvent().
                @Override
                public void buttonClick(Button.ClickEvent event) {
                    localLogger.info(LogMarkerId.USER_INPUT, "[nextButton] Button is clicked");
                    // apply -> next event fire
                    apply();
                }
            });
            cancelButton.addClickListener(new Button.ClickListener() {
                /**
                 * serialVersionUID
                 */
                private static final long serialVersionUID = 2994584495587875559L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    localLogger.info(LogMarkerId.USER_INPUT, "[cancelButton] Button is clicked");
                    // As with Prev, the listener is called only when one is registered; otherwise
                    // the click is only logged.
                    if (wizardListener != null) {
                        wizardListener.cancel(new WizardEvent(this));
                    }
                }
            });
        }

        /**
         * prev ボタンのenabled変更
         *
         * @param enabled true/false
         */
        public void setEnabledPrevButton(boolean enabled) {
            // The outer setEnabledPrevButton delegates here after writing its log entry.
            prevButton.setEnabled(enabled);
        }

        /**
         * next ボタンのenabled変更
         *
         * @param enabled true/false
         */
        public void setEnabledNextButton(boolean enabled) {
            nextButton.setEnabled(enabled);
        }
    }

    /**
     * 次のコンテンツ表示 イベント起動 (apply()完了後に、実行)
     */
    public void fireNextEvent() {
        // A subclass's apply() calls this once its work is done, as StartContentLayout does, and
        // the listener then moves the wizard on by one page.
        logger.info(LogMarkerId.USER_INPUT, "[fireNextEvent] Fire next event");
        // next event fire
        if (wizardListener != null) {
            // Unlike the button handlers, this event's source is the page itself.
            wizardListener.goNext(new WizardEvent(this));
        }
    }

    /**
     * Prev ボタンのenabled変更
     *
     * @param enabled true / false
     */
    public void setEnabledPrevButton(boolean enabled) {
        logger.info(LogMarkerId.USER_OUTPUT, "[setEnabledPrevButton] Prev button enabled : " + enabled);
        // The setting stays on this page's own button bar, so it still applies the next time the
        // wizard shows this page.
        buttonLayout.setEnabledPrevButton(enabled);
    }

    /**
     * Next ボタンのenabled変更
     *
     * @param enabled true / false
     */
    public void setEnabledNextButton(boolean enabled) {
        logger.info(LogMarkerId.USER_OUTPUT, "[setEnabledNextButton] Next button enabled : " + enabled);
        // As with Prev, the state stays on this page's bar across later showings.
        buttonLayout.setEnabledNextButton(enabled);
    }
}
