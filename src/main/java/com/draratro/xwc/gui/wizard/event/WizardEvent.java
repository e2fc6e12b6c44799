/*
 * Event object a wizard page passes to its WizardListener; it carries only the source given to its
 * constructor.
 */
package com.draratro.xwc.gui.wizard.event;

import java.util.EventObject;

/**
 * ウィザードのイベント(コンテンツからレイアウトに対するイベント)
 */
public class WizardEvent extends EventObject {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1898899327570846870L;

    /**
     * @param source event source
     */
    public WizardEvent(Object source) {
        super(source);
    }
}
