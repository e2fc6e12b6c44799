package com.draratro.xwc.gui.wizard.layout.system.unit.event;

import java.util.EventObject;

/**
 * Event that carries the index a module is moved from and the index it is moved to.
 */
public class WizardMoveEvent extends EventObject {
	private static final long serialVersionUID = -3858211472431635128L;
	private int sourceIndex;
	private int targetIndex;

	public WizardMoveEvent(Object source, int sourceIndex, int targetIndex) {
		super(source);
		this.sourceIndex = sourceIndex;
		this.targetIndex = targetIndex;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}

	public int getTargetIndex() {
		return targetIndex;
	}
}
