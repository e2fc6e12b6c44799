/*
 * Start screen that shows a centred title and subtitle below an empty spacer. The constructor
 * builds the components with text from StrResource. init is called by MainLayout at startup and on
 * each Top button click, and it sizes everything from the current browser window: the spacer's
 * height, the label font sizes through page-level CSS rules, and this layout's width.
 */
package com.draratro.xwc.gui.main.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.StrResource;
import com.vaadin.server.Page;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

/**
 * 
 * トップ画面のレイアウト用クラス
 * TODO アイテム位置を調整
 */
public class TopPageLayout extends VerticalLayout {

	/** UID */
	private static final long serialVersionUID = -5659307018008937178L;
	
	/** ロガー */
	protected static CustomLogger logger = new CustomLogger(TopPageLayout.class);

	/** タイトルラベル */
	private Label titleLabel;
	/** サブタイトルラベル */
	private Label subTitleLabel;
	/** 余白設定用 */
	private VerticalLayout spaceLayout = new VerticalLayout();
	
	/**
	 * コンストラクタ
	 */
	public TopPageLayout() {
		// 余白用
		addComponent(spaceLayout);
		
		// タイトルラベル
		titleLabel = new Label(StrResource.getResourceStr("TOP_TITLE"));
		addComponent(titleLabel);
		titleLabel.setSizeUndefined();
		titleLabel.addStyleName(CustomizeStyles.XWC_TITLE_LABEL);
		setComponentAlignment(titleLabel, Alignment.MIDDLE_CENTER);
		
		// サブタイトルラベル
		subTitleLabel = new Label(StrResource.getResourceStr("TOP_SUBTITLE"));
		addComponent(subTitleLabel);
		subTitleLabel.setSizeUndefined();
		subTitleLabel.addStyleName(CustomizeStyles.XWC_SUBTITLE_LABEL);
		setComponentAlignment(subTitleLabel, Alignment.MIDDLE_CENTER);
		
		// レイアウト表示位置
		VerticalLayout versionLayout = new VerticalLayout();
		// This container holds no components here; it only takes up space under the subtitle.
		addComponent(versionLayout);
		setComponentAlignment(versionLayout, Alignment.MIDDLE_CENTER);
		versionLayout.setSizeFull();
		versionLayout.setMargin(true);
	}
	
	public void init() {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
		// 幅・余白を計算
		// メインレイアウトの幅を計算
		int mainLayoutWidth = LayoutSize.getCurrentMainContentWidth();
		// 余白部分の高さを設定
		int spaceLayoutHeight = (int) (Page.getCurrent().getBrowserWindowHeight() * 0.2);
		// フォントサイズを設定
		int titleFontSize = (int)( Page.getCurrent().getBrowserWindowWidth() * 0.03 );
		// For example, a 1280 px wide window gives a 38 px title (38.4 truncated) and a 30 px
		// subtitle, and a 900 px high window gives a 180 px spacer.
		int subTitleFontSize = (int) (titleFontSize * 0.8);
		// 最小のフォントサイズを決定
		if(titleFontSize < 2) {
			// Reached only when the window is narrower than 67 px, where 3 percent truncates below
			// 2.
			titleFontSize = 2;
			subTitleFontSize = 1;
		}
		// ここでGUIに設定
		spaceLayout.setHeight(spaceLayoutHeight, Unit.PIXELS);
		// A new rule is appended on every call. Rules with the same selector and !important are
		// resolved by cascade order, so the latest sizes win. These literal selectors take effect
		// only if they match the style names given to the labels in the constructor.
		Page.getCurrent().getStyles().add(".xwc-title-label {font-size: " + titleFontSize + "px !important;}");
		Page.getCurrent().getStyles().add(".xwc-subtitle-label {font-size: "+ subTitleFontSize + "px !important;}");
		setWidth(mainLayoutWidth, Unit.PIXELS);
	}
}
