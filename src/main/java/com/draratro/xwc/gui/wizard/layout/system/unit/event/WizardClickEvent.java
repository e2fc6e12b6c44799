/*
 * Carries a click on a wizard unit along with the index it targets; the source object is kept by
 * EventObject.
 */
package com.draratro.xwc.gui.wizard.layout.system.unit.event;

import java.util.EventObject;

public class WizardClickEvent extends EventObject {
	private static final long serialVersionUID = 6611430911501203297L;
	private int targetIndex;
	
	public WizardClickEvent(Object source, int targetIndex) {
		super(source);
		this.targetIndex = targetIndex;	
	}

	public int getTargetIndex() {
		return targetIndex;
	}	
}
