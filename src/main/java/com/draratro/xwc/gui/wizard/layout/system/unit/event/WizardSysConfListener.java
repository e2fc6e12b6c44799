/*
 * Callback set for swap, configure, release and click notifications, where only the click callback
 * returns a boolean to its caller.
 */
package com.draratro.xwc.gui.wizard.layout.system.unit.event;

import java.util.EventListener;

public interface WizardSysConfListener extends EventListener {
	public void swapConfigured(WizardMoveEvent evt);	
	public void configure	(WizardMoveEvent evt);
	public void release	(WizardMoveEvent evt);
	public boolean click	(WizardClickEvent evt);
}
