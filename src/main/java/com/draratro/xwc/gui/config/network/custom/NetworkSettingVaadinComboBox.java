/*
 * Vaadin ComboBox whose constructor sets the caption and fixes the width to the shared network
 * field width in pixels, so network form fields line up.
 */
package com.draratro.xwc.gui.config.network.custom;

import com.draratro.xwc.gui.common.LayoutSize;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.ComboBox;

public class NetworkSettingVaadinComboBox extends ComboBox {

	private static final long serialVersionUID = -4693059973358406217L;

	public NetworkSettingVaadinComboBox(String description){
		super(description);
		setWidth(LayoutSize.NETWORK_LAYOUT_FIELD_WIDTH, Sizeable.Unit.PIXELS);
	}
}
