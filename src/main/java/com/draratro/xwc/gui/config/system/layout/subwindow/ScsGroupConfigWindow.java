/*
 * Lets the user pick this unit's SCS group ID in a modal Vaadin window and, after a YES/NO
 * confirmation, changes the group and rewrites the last field of the MVS LAN IPv4 address to the
 * new group number. The constructor looks up the module and network config interfaces in the
 * Spring context and builds the controls, but init must be called afterwards to fill the combo
 * box. Apply hands the selected number to one reused confirmation dialog. YES runs changeGroupId
 * under a progress window, which reports the outcome by notification and then closes this window.
 */
package com.draratro.xwc.gui.config.system.layout.subwindow;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.network.NetworkConfig;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.service.NetworkServices;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * Group ID選択画面
 */
public class ScsGroupConfigWindow extends Window {
	private static final long serialVersionUID = 7224484365024564841L;

	protected static CustomLogger logger = new CustomLogger(ScsGroupConfigWindow.class);

	/** グループID */
	private short groupId = -1;
	/** コンボボックス */
	private ComboBox groupIdComboBox;

	/** 各SCSモジュールの設定を管理するインタフェース */
	private ModuleConfigManager moduleConfigManager;
	/** 本装置のネットワーク設定を行うインタフェース */
	private NetworkConfig networkConfig;

	/**
	 * コンストラクタ
	 */
	public ScsGroupConfigWindow() {
		super();

		// グループIDの取得インタフェースの生成
		SpringContextHelper helper = new SpringContextHelper(
				VaadinServlet.getCurrent().getServletContext());
		// The bean names must match the Spring definitions, and the casts throw ClassCastException
		// if a bean has another type.
		SystemConfigServices systemConfigServices = (SystemConfigServices) helper
				.getBean("systemConfigServices");
		moduleConfigManager = systemConfigServices.getModuleConfigManager();

		// MVS LAN設定を行うインタフェースの生成
		NetworkServices networkServices = (NetworkServices) helper
				.getBean("networkServices");
		networkConfig = networkServices.getNetworkConfig();

		// 各種設定
		setModal(true);
		setResizable(false);
		setDraggable(false);
		setCaption("SCS Group Config");

		// 全体の縦レイアウト
		VerticalLayout mainContent = new VerticalLayout();
		setContent(mainContent);
		mainContent.setSpacing(true);
		mainContent.setMargin(true);

		// コンボボックスのレイアウト
		HorizontalLayout groupSelectLayout = new HorizontalLayout();
		mainContent.addComponent(groupSelectLayout);
		groupSelectLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
		groupSelectLayout.setSpacing(true);

		// GroupID選択用リスト
		groupSelectLayout.addComponent(new Label("Select GroupID : "));
		// The combo box stays empty until init fills it, so Apply does nothing before then.
		groupIdComboBox = new ComboBox();
		groupSelectLayout.addComponent(groupIdComboBox);
		groupIdComboBox.setWidth(3.0f, Sizeable.Unit.REM);

		// Applyボタン
		Button applyButton = new Button("Apply");
		groupSelectLayout.addComponent(applyButton);
		// One dialog instance serves every Apply click, so its target group is overwritten with
		// each new selection before it is shown.
		final ScsGroupIdChangeDialog dialog = new ScsGroupIdChangeDialog();

		applyButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -8333347758357799206L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// 選択リスト空のときはクリックイベントを無視
				if (groupIdComboBox.getValue() == null) {
					return;
				}
				logger.info(LogMarkerId.USER_INPUT, "[applyButton] Button is clicked");

				// 選択されたグループIDを取得
				short selectedGroupId = Short.parseShort(groupIdComboBox.getValue().toString());
				logger.info(LogMarkerId.USER_INPUT, "[applyButton] Selected group id : " + selectedGroupId);

				// グループID変更の確認ダイアログを開く
				dialog.close();
				dialog.setNewGroupId(selectedGroupId);
				UI.getCurrent().addWindow(dialog);
			}
		});

		// キャンセルボタンレイアウト
		VerticalLayout bottomLayout = new VerticalLayout();
		mainContent.addComponent(bottomLayout);

		// キャンセルボタン
		Button cancelButton = new Button("Cancel");
		bottomLayout.addComponent(cancelButton);
		bottomLayout.setComponentAlignment(cancelButton,
				Alignment.BOTTOM_CENTER);

		cancelButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 6620329613197729080L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// このウィンドウを閉じる
				logger.info(LogMarkerId.USER_INPUT, "[cancelButton] Button is clicked");
				close();
			}
		});
	}

	/**
	 * 生成後に呼び出されるイニシャライザ
	 * @return 初期化に成功した場合は"true"
	 */
	public boolean init() {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		// 自装置のSCSモジュール情報を取得
		Module thisScs = moduleConfigManager.getScsModule();
		// Without the SCS module the method returns false and leaves the combo box as it was.
		if (thisScs == null) {
			logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get SCS Module");
			Notification.show(
					StrResource.getResourceStr("SYSCONF_ERR_SCS_NOT_FOUND"),
					Notification.Type.ERROR_MESSAGE);
			return false;
		}

		groupId = thisScs.getGroupId();
		// Clearing first keeps repeated init calls from adding the same items twice.
		groupIdComboBox.removeAllItems();

		// Group 0 is offered only while it is the current group. With current group 0 the choices
		// are 0 and 1 to NUM_GROUP. With current group 2 they are only 1 to NUM_GROUP, so 0 cannot
		// be chosen again.
		if (groupId == 0) {
			// デフォルトグループ(=Group0)のときはコンボボックスにも表示し選択させる
			groupIdComboBox.addItem((short) 0);
		}
		// The bound is inclusive, so NUM_GROUP itself is a choice.
		for (short i = 1; i <= UnitDataModel.NUM_GROUP; i++) {
			groupIdComboBox.addItem(i);
		}

		// 現在のグループIDを選択状態にする
		groupIdComboBox.setValue(groupId);

		return true;
	}

	/**
	 * SCSグループ番号を変更する
	 * @param newGroupId 新しく設定するグループ番号
	 */
	private void changeGroupId(short newGroupId) {
		// 新しいグループ番号に変更
		boolean ret = moduleConfigManager.changeScsGroupId(newGroupId);

		// When the group change fails, the network settings are left untouched, but the window is
		// still closed at the end.
		if (ret != true) {
			logger.warn(LogMarkerId.USER_OUTPUT,
					"[changeScsGroupId] Failed to change SCS Group ID (" + groupId + "to " + newGroupId + ")");
			Notification.show(
					StrResource.getResourceStr("SYSCONF_ERR_GROUP_CHANGE") + " (" + groupId + " to " + newGroupId + ")",
					Notification.Type.ERROR_MESSAGE);
		} else {
			logger.info(LogMarkerId.USER_OUTPUT,
					"[changeScsGroupId] Succeeded to change SCS Group ID (" + groupId + " to " + newGroupId + ")");

			// This stays false both when the MVS LAN setting is missing and when applying it
			// fails. Either way the user sees the MVS LAN error even though the group ID itself
			// has changed.
			boolean ipv4Changed = false;
			/*
			 * MVS LAN側NICのIPアドレス変更
			 */
			MvsLanSetting mvsLanSetting = networkConfig.getMvsLanSettingByNetwork2();
			if (mvsLanSetting == null) {
				// MVS LANのIPアドレスが取れないのはありえないが
				logger.warn(LogMarkerId.USER_OUTPUT, "[changeScsGroupId] Failed to get MVS LAN IPv4 address");
			} else {
				String ipv4  = mvsLanSetting.getIpv4Address();
				// Everything up to and including the last dot is kept and the new group number is
				// appended, so new group 3 turns "a.b.c.d" into "a.b.c.3". An address with no dot
				// becomes just the number.
				String newIpv4 = ipv4.substring(0, ipv4.lastIndexOf(".") + 1) + newGroupId;

				// アドレスを設定し直して反映
				logger.debug(LogMarkerId.INFO,
						"[changeScsGroupId] Change MVS LAN IPv4 address \"" + ipv4 + "\" to \"" + newIpv4 + "\"");
				// The fetched setting object itself is changed and then passed back for applying.
				mvsLanSetting.setIpv4Address(newIpv4);
				int result = networkConfig.applyNewMvsLanSetting(mvsLanSetting);

				// Only a result of 0 counts as success; any other value is logged as an error
				// code.
				if (result == 0) {
					logger.info(LogMarkerId.USER_OUTPUT, "[changeGroupId] Succeeded to change MVS LAN IPv4 Address");
					ipv4Changed = true;
				} else {
					logger.warn(LogMarkerId.USER_OUTPUT,
							"[changeGroupId] Failed to change MVS LAN IPv4 Address (error code = " + result + ")");
				}
			}

			if (ipv4Changed) {
				Notification.show(
						StrResource.getResourceStr("SYSCONF_SUCCESS_GROUP_CHANGE") + " (" + groupId + " to " + newGroupId + ")",
						Notification.Type.HUMANIZED_MESSAGE);
			} else {
				Notification.show(
						StrResource.getResourceStr("NETWORK_ERR_MVSLAN_CHANGE"),
						Notification.Type.ERROR_MESSAGE);
			}

		}

		// The groupId field is not updated here, so the messages above name the old group as the
		// "from" value.
		close();	// このウィンドウを閉じる
	}

	/**
	 * SCSグループ番号変更の確認用ウィンドウ
	 */
	private class ScsGroupIdChangeDialog extends Window {
		private static final long serialVersionUID = 525223286991959824L;

		/** グループID */
		private short newGroupId = -1;

		/**
		 * コンストラクタ
		 */
		public ScsGroupIdChangeDialog() {
			// Confirmation dialog that holds the group number chosen by the last Apply and, on
			// YES, starts the change in changeGroupId.
			super();

			setModal(true);
			setDraggable(false);
			// Without a close button, the dialog can only be left through YES or NO.
			setClosable(false);
			setResizable(false);

			// 全体の縦レイアウト
			VerticalLayout mainContent = new VerticalLayout();
			setContent(mainContent);
			mainContent.setSpacing(true);
			mainContent.setMargin(true);

			// ### 1行目：注意メッセージ
			Label confirmMessage = new Label(
					StrResource.getResourceStr("SYSCONF_DIALOG_GROUP_CHANGE"),
					ContentMode.PREFORMATTED
					);
			mainContent.addComponent(confirmMessage);

			// ### 2行目：YES/NOボタン
			// 横レイアウト
			HorizontalLayout dialogLayout = new HorizontalLayout();
			mainContent.addComponent(dialogLayout);
			mainContent.setComponentAlignment(dialogLayout,
					Alignment.MIDDLE_CENTER);
			dialogLayout.setSpacing(true);

			Button okButton = new Button("YES");
			Button noButton = new Button("NO");
			dialogLayout.addComponents(new Component[] { okButton, noButton });

			okButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = -4916075313102413139L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					// このウィンドウを閉じる
					logger.info(LogMarkerId.USER_INPUT, "[buttonClick] Button is clicked");
					// The dialog closes before the progress window opens, so only the progress
					// window is shown while the change runs.
					close();

					/*
					 * 進捗ダイアログの表示
					 */
					new ProgressWindowController(
							// 表示メッセージ
							StrResource.getResourceStr("SYSCONF_PROGRESS_GROUP_CHANGE")) {
						/**
						 * メイン処理：グループ番号を変更する
						 */
						@Override
						public void doMainProcess() {
							// This reads newGroupId when the progress window runs its main
							// process, which is the value set by the latest Apply.
							changeGroupId(newGroupId);
						}

						/**
						 * 終了処理：後処理なし
						 */
						@Override
						public void doAfterProcess() {
							// No follow-up is needed, because changeGroupId already shows its
							// notifications and closes the config window.
							;
						}
					}.showProgressWindow();
				}
			});

			noButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = -2487642787240754599L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					// このウィンドウを閉じる
					logger.info(LogMarkerId.USER_INPUT, "[buttonClick] Button is clicked");
					// NO closes only the dialog, leaving the config window open for another
					// selection.
					close();
				}
			});
		}

		/**
		 * 新しいグループ番号をセットする
		 * @param newGroupId 新しく設定するグループ番号
		 */
		public void setNewGroupId(short newGroupId) {
			// This is called before each showing, so a value left over from an earlier selection
			// is replaced.
			this.newGroupId = newGroupId;
		}
	}
}
