/*
 * Wraps a Vaadin component so that dragging starts on the whole wrapped component. It also keeps
 * the component, its position index, its kind (configured or free) and a drop handler, all fixed
 * at construction and read back through getters.
 */
package com.draratro.xwc.gui.config.system.layout.model;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;

public class WrappedComponent extends DragAndDropWrapper {

    private static final long serialVersionUID = -7644640845090207531L;

    private final DropHandler dropHandler;

    private final int index;

    private WrappedComponentType type;

    private Component component;

    public WrappedComponent(Component component, int index, WrappedComponentType type, DropHandler dropHandler) {
        super(component);
        this.index = index;
        this.type = type;
        this.dropHandler = dropHandler;
        this.component = component;
        setDragStartMode(DragStartMode.COMPONENT);
    }

    public DropHandler getDropHandler() {
        return dropHandler;
    }

    public int getIndex() {
        return index;
    }

    public WrappedComponentType getType() {
        return type;
    }

    public Component getComponent() {
        return component;
    }

}
