/*
 * The two kinds of wrapped unit: already configured or free.
 */
package com.draratro.xwc.gui.config.system.layout.model;

public enum WrappedComponentType {

    // コンフィグ済のユニット
    CONFIGURED,

    // 未使用のユニット
    FREE

}
