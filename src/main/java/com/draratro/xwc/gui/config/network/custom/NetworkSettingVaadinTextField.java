/*
 * Vaadin TextField fixed to the shared network field pixel width, so it lines up with the other
 * network form fields; one constructor also takes a caption.
 */
package com.draratro.xwc.gui.config.network.custom;

import com.draratro.xwc.gui.common.LayoutSize;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.TextField;

public class NetworkSettingVaadinTextField extends TextField {

	private static final long serialVersionUID = 2680796557420674462L;

	public NetworkSettingVaadinTextField(){
		setWidth(LayoutSize.NETWORK_LAYOUT_FIELD_WIDTH, Sizeable.Unit.PIXELS);
	}
	
	public NetworkSettingVaadinTextField(String description){
		super(description);
		setWidth(LayoutSize.NETWORK_LAYOUT_FIELD_WIDTH, Sizeable.Unit.PIXELS);
	}
}
