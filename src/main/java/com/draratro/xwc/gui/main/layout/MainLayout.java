/*
 * Main screen laid out as one row: a fixed-width menu column, a thin vertical separator line and a
 * content column. Every screen layout is created once in the constructor and kept in a field. Each
 * menu button's listener empties the content column, attaches its layout and calls that layout's
 * init, so switching screens reuses the same instance and refreshes it rather than rebuilding it.
 * releaseResources is the shutdown hook that the UI calls when the browser page unloads; it stops
 * the time screen's update thread.
 */
package com.draratro.xwc.gui.main.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.gui.common.CustomizeStyles;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.config.diagnosis.layout.DiagnosisLayout;
import com.draratro.xwc.gui.config.logdownload.layout.LogDownloadLayout;
import com.draratro.xwc.gui.config.network.layout.NetworkSettingLayout;
import com.draratro.xwc.gui.config.snmp.layout.SnmpSettingLayout;
import com.draratro.xwc.gui.config.system.layout.SystemConfigLayout;
import com.draratro.xwc.gui.config.time.layout.TimeLayout;
import com.draratro.xwc.gui.config.util.layout.UtilityLayout;
import com.draratro.xwc.gui.config.version.layout.VersionLayout;
import com.draratro.xwc.gui.debug.DebugLayout;
import com.vaadin.server.Page;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

/**
 * 
 * メイン画面のレイアウト
 * TODO メニュー部分の情報をまとめるか、別クラスに移す
 */
public class MainLayout extends HorizontalLayout {

	/** UID */
	private static final long serialVersionUID = 7934870321537077811L;

	/** ロガー */
	protected static CustomLogger logger = new CustomLogger(MainLayout.class);
	
	/** メインラベルに表示するレイアウト */
	private VerticalLayout contentLayout;
	/** トップレイアウト */
	private TopPageLayout topPageLayout;
	/** ネットワーク設定レイアウト */
	private NetworkSettingLayout networkSettingLayout;
	/** システム設定レイアウト */
	private SystemConfigLayout systemConfigLayout;
	/** バージョンレイアウト */
	private VersionLayout versionLayout;
	/** ログ引き出しレイアウト */
	private LogDownloadLayout logDownloadLayout;
	/** 時間設定レイアウト */
	private TimeLayout timeLayout;
	/** SNMP設定レイアウト */
	private SnmpSettingLayout snmpSettingLayout;
	/** 故障診断レイアウト */
	private DiagnosisLayout diagnosisLayout;
	/** その他機能レイアウト */
	private UtilityLayout utilityLayout;
	
	/**
	 * コンストラクタ
	 */
	public MainLayout() {
		super();
		addStyleName(CustomizeStyles.MAIN_LAYOUT_MARGINS);
		setMargin(true);
		
		// メニューバーレイアウト
		VerticalLayout menuLayout = new VerticalLayout();
		// Components are placed left to right in the order they are added: menu, then separator,
		// then content.
		addComponent(menuLayout);
		menuLayout.setWidth(LayoutSize.MENU_LAYOUT_WIDTH_PX, Unit.PIXELS);
		menuLayout.setMargin(true);
		menuLayout.setSpacing(true);

		// トップ画面へ遷移するボタン
		final Button topPageButton = new Button("Top");
		// Buttons appear in the menu in the order they are added here; the listeners below are
		// registered in a different order, which does not change the menu.
		menuLayout.addComponent(topPageButton);
		// Full size lets each button stretch to the menu column's width instead of fitting its
		// caption.
		topPageButton.setSizeFull();
		
		// システム設定画面へ遷移するボタン
		final Button systemConfigButton = new Button("System Config");
		menuLayout.addComponent(systemConfigButton);
		systemConfigButton.setSizeFull();
		
		// ネットワーク設定画面へ遷移するボタン
		final Button networkSettingButton = new Button("Network Setting");
		menuLayout.addComponent(networkSettingButton);
		networkSettingButton.setSizeFull();
		
		// 時間設定画面へ遷移するボタン
		final Button timeSettingButton = new Button("Time Setting");
		menuLayout.addComponent(timeSettingButton);
		timeSettingButton.setSizeFull();
		
		// SNMP設定画面へ遷移するボタン
		final Button snmpSettingButton = new Button("SNMP Setting");
		menuLayout.addComponent(snmpSettingButton);
		snmpSettingButton.setSizeFull();
		
		// ログ引き出し画面へ遷移するボタン
		final Button logDownloadButton = new Button("Log Download");
		menuLayout.addComponent(logDownloadButton);
		logDownloadButton.setSizeFull();

		// バージョン画面へ遷移するボタン
		final Button versionButton = new Button("Version");
		menuLayout.addComponent(versionButton);
		versionButton.setSizeFull();
		
		// 故障診断画面へ遷移するボタン
		final Button diagnosisButton = new Button("Diagnosis");
		menuLayout.addComponent(diagnosisButton);
		diagnosisButton.setSizeFull();

		// その他機能画面へ遷移するボタン
		final Button utilityButton = new Button("Others");
		menuLayout.addComponent(utilityButton);
		utilityButton.setSizeFull();
		
		//　クリックリスナーを登録
		// トップ画面へ遷移するボタン
		topPageButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = 1144411233297793218L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[topPageButton] Button is clicked");
				// Listeners only run after the constructor has finished, so contentLayout and
				// topPageLayout, which are assigned further down, are non-null by the time a click
				// arrives.
				contentLayout.removeAllComponents();
				contentLayout.addComponent(topPageLayout);
				// The same TopPageLayout instance is reattached on every visit, and init
				// recomputes its sizes from the current window size each time.
				topPageLayout.init();
			}
		});
		// ネットワーク設定画面へ遷移するボタン
		networkSettingButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = 1144411233297793218L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[networkSettingButton] Button is clicked");
				contentLayout.removeAllComponents();
				contentLayout.addComponent(networkSettingLayout);
				// These four screens are attached first and then initialised; the five screens
				// below call init before attaching instead.
				networkSettingLayout.init();
			}
		});
		// システム設定画面へ遷移するボタン
		systemConfigButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = 6340804179863049499L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[systemConfigButton] Button is clicked");
				contentLayout.removeAllComponents();
				contentLayout.addComponent(systemConfigLayout);
				systemConfigLayout.init();
			}
		});
		// バージョン画面へ遷移するボタン
		versionButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = 7037550186640742274L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[versionButton] Button is clicked");
				contentLayout.removeAllComponents();
				contentLayout.addComponent(versionLayout);
				versionLayout.init();
			}
		});
		// ログダウンロード画面へ遷移するボタン
		logDownloadButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = 3456057919057764261L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[logDownloadButton] Button is clicked");
				contentLayout.removeAllComponents();
				// Here init runs while the layout is still detached, and it is re-attached
				// afterwards.
				logDownloadLayout.init();
				contentLayout.addComponent(logDownloadLayout);
			}
		});
		// 時間設定画面へ遷移するボタン
		timeSettingButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = -3135589170496562268L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[timeSettingButton] Button is clicked");
				contentLayout.removeAllComponents();
				// Because timeLayout is a single instance, its date update thread belongs to this
				// object and is stopped only through releaseResources.
				timeLayout.init();
				contentLayout.addComponent(timeLayout);
			}
		});
		// SNMP設定画面へ遷移するボタン
		snmpSettingButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = -8700607277415353995L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[snmpSettingButton] Button is clicked");
				contentLayout.removeAllComponents();
				snmpSettingLayout.init();
				contentLayout.addComponent(snmpSettingLayout);
			}
		});
		// 故障診断画面へ遷移するボタン
		diagnosisButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = -2497732146829471204L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[diagnosisButton] Button is clicked");
				contentLayout.removeAllComponents();
				diagnosisLayout.init();
				contentLayout.addComponent(diagnosisLayout);
			}
		});
		// その他機能画面へ遷移するボタン
		utilityButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = -2497732146829471204L;
			@Override
			public void buttonClick(final ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[utilityButton] Button is clicked");
				contentLayout.removeAllComponents();
				// As with every menu listener, removeAllComponents guarantees that exactly one
				// screen occupies the content column after the click.
				utilityLayout.init();
				contentLayout.addComponent(utilityLayout);
			}
		});

		// 垂直方向の区切り線
		final VerticalLayout verticalSeparatorLayout = new VerticalLayout();
		addComponent(verticalSeparatorLayout);
		verticalSeparatorLayout.setWidth(LayoutSize.V_SEPARATOR_WIDTH_PX, Unit.PIXELS);
		verticalSeparatorLayout.addStyleName(CustomizeStyles.LINE_SEPARATOR);
		// The height is fixed once, at construction, from the browser window height minus 20 px;
		// for example, a 900 px window gives an 880 px line. Nothing in this class resizes it
		// later.
		verticalSeparatorLayout.setHeight( Page.getCurrent().getBrowserWindowHeight() - 20, Unit.PIXELS);
		
		// メインコンテンツレイアウト(メニューバー以外に読み込む画面のコンポーネントをまるごと入れる)
		contentLayout = new VerticalLayout();
		// contentLayout is the single slot that every screen listener swaps its layout into.
		addComponent(contentLayout);
		contentLayout.setMargin(true);
		contentLayout.addStyleName(CustomizeStyles.MAIN_LAYOUT_MARGINS);
		
		// 起動時にはTop画面を表示
		topPageLayout = new TopPageLayout();
		contentLayout.addComponent(topPageLayout);
		// The top page is the only screen attached and initialised at startup.
		topPageLayout.init();
		
		// The remaining screens are built here but stay detached and uninitialised until their
		// button is clicked.
		networkSettingLayout = new NetworkSettingLayout();
		systemConfigLayout = new SystemConfigLayout();
		versionLayout = new VersionLayout();
		logDownloadLayout = new LogDownloadLayout();
		timeLayout = new TimeLayout();
		snmpSettingLayout = new SnmpSettingLayout();
		diagnosisLayout = new DiagnosisLayout();
		utilityLayout = new UtilityLayout();
		
		// デバッグ画面へのボタン(メニューには追加しない)
		final Button debugButton = new Button("debug");
		debugButton.setSizeFull();
		final DebugLayout debugLayout = new DebugLayout();
		// The debug layout is built and initialised eagerly, although its button is not placed in
		// any layout here.
		debugLayout.initDebugLayout();
		debugButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = 5669997968436752496L;
			@Override
			public void buttonClick(final ClickEvent event) {
				// Unlike the menu listeners, this one makes no init call and writes no log entry.
				contentLayout.removeAllComponents();
				contentLayout.addComponent(debugLayout);
			}
		});
	}
	
	public void releaseResources() {
		logger.info(LogMarkerId.USER_OUTPUT,"[releaseResources] Release resources");
		// Only the time screen's update thread is stopped. This runs on every page unload, whether
		// or not the time screen was ever opened, because timeLayout is always created in the
		// constructor.
		timeLayout.stopDateUpdateThread();
	}
}
