package com.draratro.xwc.gui.wizard.event;

import java.util.EventListener;

/**
 * ウィザードのイベントリスナーインターフェース
 */
public interface WizardListener extends EventListener {

    /**
     * 次のコンテンツ表示イベント
     *
     * @param event event info
     */
    void goNext(WizardEvent event);

    /**
     * 前のコンテンツ表示イベント
     *
     * @param event event info
     */
    void goPrev(WizardEvent event);

    /**
     * キャンセルイベント
     *
     * @param event event info
     */
    void cancel(WizardEvent event);
}
