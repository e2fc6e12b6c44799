/*
 * Vaadin entry point that runs on each page load or reload. It sets the string-resource locale
 * from the browser, then shows either the setup wizard or the main menu screen, depending on the
 * URI fragment. It also hooks the browser's beforeunload event to a server-side JavaScript
 * callback, so the main screen can release its resources when the tab or window closes.
 */
package com.draratro.xwc.gui.main;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.main.layout.MainLayout;
import com.draratro.xwc.gui.wizard.layout.WizardLayout;
import com.vaadin.annotations.StyleSheet;
import com.vaadin.annotations.Theme;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.JavaScript;
import com.vaadin.ui.JavaScriptFunction;
import com.vaadin.ui.UI;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * XWC GUIのMainクラスxwc.guiのMainクラス
 * 画面起動時やリロード時に呼び出され、最初の画面への遷移を行う
 */
@Theme("chameleon")
@StyleSheet("vaadin://styles/customizeStyles.css")
public class XwcGUI extends UI {

	/** UID */
	private static final long serialVersionUID = 2234967408011471643L;

	/** ロガー */
	private static CustomLogger logger = new CustomLogger(XwcGUI.class);

	/** Mainレイアウト */
	private MainLayout main;
	/** Wizardレイアウト */
	private WizardLayout wizard;
	
	@Override
	protected void init(VaadinRequest request) {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] Initialize XwcGUI");
		// URIによって表示画面を分岐
		boolean wizardMode = false;
		// The locale must be set before any layout is built, because TopPageLayout reads its label
		// text from StrResource in its constructor.
		StrResource.setResourceLocale( Page.getCurrent().getWebBrowser().getLocale() );
		if( Page.getCurrent().getUriFragment() != null) {
			logger.info(LogMarkerId.USER_INPUT, "[init] URI fragment : " + Page.getCurrent().getUriFragment());
			// This is an exact, case-sensitive match: only a URL ending in #wizard opens the
			// wizard, and any other or missing fragment shows the main screen.
			if(Page.getCurrent().getUriFragment().equals("wizard")) {
				logger.info(LogMarkerId.USER_OUTPUT, "[init] Start wizard");
				wizardMode = true;
			}
		}
		if(wizardMode) {
			wizard = new WizardLayout();
			setContent(wizard);
			// init runs after setContent, so the wizard is already this UI's content when it
			// initialises.
			wizard.init();
		} else {
			main = new MainLayout();
			setContent(main);
		}
		// Set Size
		setSizeFull();

		// JavaScriptにGUI終了処理を追加
		JavaScript.getCurrent().addFunction("aboutToClose", new JavaScriptFunction() {
			private static final long serialVersionUID = -6792240605389345529L;

			@Override
			public void call(JSONArray arguments) throws JSONException {
				logger.info(LogMarkerId.USER_INPUT, "[init] Window or Tab is Closed.");
				releaseResources();
			}
		});
		// CloseのEventにGUI終了処理をセット
		Page.getCurrent().getJavaScript()
			.execute("window.onbeforeunload = function (e) { var e = e || window.event; aboutToClose(); return; };");
	}
	
	/**
	 * Called from the aboutToClose callback registered in init, which the browser triggers through
	 * window.onbeforeunload.
	 */
	private void releaseResources() {
		// Wizard表示時はMainレイアウトが生成されていない
		if (main != null) {
			main.releaseResources();
		}
	}
}
