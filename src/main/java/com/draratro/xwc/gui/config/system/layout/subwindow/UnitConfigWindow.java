/*
 * A modal Vaadin window that assigns panel modules to the line slots of one unit. show() refreshes
 * the module database inside a progress popup, then init loads the unit's configured panels and
 * the available free modules into a shared ModuleConfigSelector. It then snapshots that state and
 * adds the window to the UI. The arrow buttons move modules between the configured layout and the
 * free layout through the selector. Apply writes new IDs to the database and reboots modules,
 * Reset returns to the snapshot, and a confirmed Cancel reboots every listed module without
 * writing IDs.
 */
package com.draratro.xwc.gui.config.system.layout.subwindow;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.GroupModuleData;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Systemconfig module ID設定Window.<br>
 * システムコンフィグのモジュールID設定画面.<br>
 */
public class UnitConfigWindow extends Window {
	private static final long serialVersionUID = -5430505075082337632L;

	/**
	 * One logger is shared by all instances, including the inner dialog and the anonymous
	 * listeners.
	 */
	protected static CustomLogger logger = new CustomLogger(UnitConfigWindow.class);

	/** ベース用のModuleConfigManager */
	private ModuleConfigManager moduleConfigManager;

	private static final short SHORT_ZERO = 0;

	/** GroupID */
	private short groupId;

	/** UnitID */
	private short unitId;

	/** 登録完了Layout(Layoutの左側). */
	private ConfiguredModulesLayout configuredModulesLayout;

	/** フリーモジュールLayout(Layoutの右側). */
	private FreeModuleLayout freeModuleLayout;

	/** Module管理のSelector */
	private ModuleConfigSelector selector;

	/**
	 * Constructor.<br>
	 * 
	 * @param unitId UnitID
	 */
	public UnitConfigWindow(final short unitId) {
		// The title is built from the unit number, so unitId 3 gives "Unit3 Config".
		super("Unit" + unitId + " Config");

		this.unitId = unitId;

		// With no close button, the window is only closed by the code paths after Apply or a
		// confirmed Cancel.
		setClosable(false);
		setResizable(false);
		setDraggable(false);
		setModal(true);

		// VaadinServlet.getCurrent() is bound to the request thread, so this constructor must run
		// while a Vaadin request is being handled.
		SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent()
				.getServletContext());
		SystemConfigServices systemConfigServices = (SystemConfigServices) helper
				.getBean("systemConfigServices");
		this.moduleConfigManager = systemConfigServices.getModuleConfigManager();

		// One selector is shared by both layouts and every button handler, and it holds the
		// configured slot array and the free list.
		this.selector = new ModuleConfigSelector();

		VerticalLayout mainLayout = new VerticalLayout();
		mainLayout.setMargin(true);
		setContent(mainLayout);

		/* 上部レイアウト */
		HorizontalLayout unitConfigLayout = new HorizontalLayout();
		mainLayout.addComponent(unitConfigLayout);
		unitConfigLayout.setMargin(true);
		unitConfigLayout.setSpacing(true);

		/* 設定完了モジュールレイアウト	 */
		configuredModulesLayout = new ConfiguredModulesLayout(selector);
		unitConfigLayout.addComponent(configuredModulesLayout);

		/* 登録 / 解除ボタンレイアウト */
		VerticalLayout settingButtonLayout = new VerticalLayout();
		settingButtonLayout.setSpacing(true);
		settingButtonLayout.setMargin(true);
		unitConfigLayout.addComponent(settingButtonLayout);
		unitConfigLayout.setComponentAlignment(settingButtonLayout,
				Alignment.MIDDLE_CENTER);

		// ">" moves the selected configured module to the free side, and "<" fills the selected
		// configured slot with the selected free module.
		final Button setRightButton = new Button(">");
		final Button setLeftButton = new Button("<");
		settingButtonLayout.addComponents(setRightButton, setLeftButton);

		setRightButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -4224862856130473758L;

			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[setRightButton] Button is clicked");
				moveModuleToRight();
			}
		});

		setLeftButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -8316805443314347052L;

			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[setLeftButton] Button is clicked");
				moveModuleToLeft();
			}
		});

		/* フリーモジュールレイアウト */
		freeModuleLayout = new FreeModuleLayout(selector);
		unitConfigLayout.addComponent(freeModuleLayout);

		/* 下部レイアウト */
		HorizontalLayout bottomButtonLayout = new HorizontalLayout();
		bottomButtonLayout.setSpacing(true);
		mainLayout.addComponent(bottomButtonLayout);
		mainLayout.setComponentAlignment(bottomButtonLayout,
				Alignment.MIDDLE_CENTER);

		/* ボタンレイアウト */
		final Button applyButton = new Button("Apply");
		bottomButtonLayout.addComponent(applyButton);

		final Button resetButton = new Button("Reset");
		bottomButtonLayout.addComponent(resetButton);

		final Button cancelButton = new Button("Cancel");
		bottomButtonLayout.addComponent(cancelButton);

		applyButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -4224862856130473758L;

			public void buttonClick(final Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[applyButton] Button is clicked");

				// The controller runs doMainProcess away from the request thread, so UI changes
				// inside it go through UI.access.
				new ProgressWindowController(
						StrResource.getResourceStr("SYSCONF_PROGRESS_UNIT_CHANGE")) {
					// The flag is written in doMainProcess and later read inside the access
					// runnable, which decides between the success and error notifications.
					private boolean ret = true;

					// ポップアップ内の処理(非同期)
					@Override
					public void doMainProcess() {
						// A null result means the config writes and reboots all reported success.
						final List<Module> failedModuleList
						= setConfigAndRebootModules();

						if (failedModuleList != null) {
							logger.warn(LogMarkerId.USER_OUTPUT,
									"[doMainProcess] Failed to set config or reboot modules");
							ret = false;
						}

						try {
							// The popup stays up for 30 seconds after the calls return. If the
							// sleep is interrupted, the finally block still posts the notification
							// and closes the window before the return takes effect.
							Thread.sleep(30000);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						} finally {
							// access() runs the runnable with the session locked, which is needed
							// because this code is on a background thread.
							UI.getCurrent().access(new Runnable() {
								public void run() {

									if (ret) {
										Notification.show(StrResource
												.getResourceStr("SYSCONF_SUCCESS_UNIT_CHANGE")
												+ "(GroupID : "
												+ groupId + ", UnitID : " + unitId + ")",
												Notification.Type.HUMANIZED_MESSAGE);
									} else {
										String errMsg = StrResource
												.getResourceStr("SYSCONF_ERR_UNIT_CHANGE");
										String description =
												StrResource
												.getResourceStr
												("SYSCONF_ERR_UNIT_CHANGE_DESCRIPTION");

										// Each failed module's MAC is appended with ", ", so
										// failures on modules A and B add "A, B, " to the
										// description.
										for (Module m : failedModuleList) {
											description += m.getMacAddress() + ", ";
										}
										Notification.show(errMsg, description,
												Notification.Type.ERROR_MESSAGE);
									}
									// The window closes after success and after failure alike.
									UnitConfigWindow.this.close();
								}
							});
						}
					}

					// ポップアップ処理終了後の処理(同期)
					@Override
					public void doAfterProcess() {
					}
				}.showProgressWindow();
			}
		});

		resetButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -980191720750582012L;

			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[resetButton] Button is clicked");
				// Reset brings back the arrangement snapshotted by storeCurrentSetting when the
				// window was shown.
				restoreCurrentSetting();
				selector.initLayouts();
			}
		});

		// A single dialog instance is built once and reused for every Cancel click.
		final CancelDialogWindow cancelDialogWindow = new CancelDialogWindow();

		cancelButton.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -8994331687548073089L;

			public void buttonClick(Button.ClickEvent event) {
				logger.info(LogMarkerId.USER_INPUT, "[cancelButton] Button is clicked");
				// Closing first removes any copy already on screen, so addWindow never adds the
				// same window twice.
				cancelDialogWindow.close();
				UI.getCurrent().addWindow(cancelDialogWindow);
			}
		});
	}

	/**
	 * DBにconfigを保存 & モジュールのリブートを実行.
	 * 
	 * @return 成功した場合はnull, 失敗した場合は失敗したモジュールのリスト
	 */
	private List<Module> setConfigAndRebootModules() {
		// moduleList receives modules whose IDs are written and which are then rebooted, while
		// rebootModuleList receives modules that are only rebooted.
		List<Module> moduleList = new ArrayList<Module>();
		List<Module> rebootModuleList = new ArrayList<Module>();

		Module[] configuredModules = selector.getConfiguredModules();
		List<Module> freeList = selector.getFreeModuleList();

		/* 設定済みモジュールのデータ更新 */
		for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; ++i) {
			// Empty slots are skipped. A module in slot 2 gets lineId 2 plus this window's groupId
			// and unitId and the panel device ID.
			if (configuredModules[i] != null) {
				// Fresh Module objects carry only the MAC and the IDs to write, so other fields of
				// the selector's modules are not sent.
				Module module = new Module();
				module.setMacAddress(configuredModules[i].getMacAddress());
				module.setGroupId(groupId);
				module.setUnitId(unitId);
				module.setLineId((short) i);
				module.setDeviceId(UnitDataModel.PANEL_ID);

				moduleList.add(module);
			}
		}

		/* 本Unitに属していたフリーモジュールはIDをリセット, それ以外はリブートのみ */
		for (Module freeModule : freeList) {
			if (freeModule.getGroupId() == groupId && freeModule.getUnitId() == unitId) {
				Module module = new Module();
				module.setMacAddress(freeModule.getMacAddress());
				module.setGroupId((short) 0);
				module.setUnitId((short) 0);
				module.setLineId((short) 0);
				module.setDeviceId(UnitDataModel.PANEL_ID);
				moduleList.add(module);
				continue;
			}

			Module module = new Module();
			module.setMacAddress(freeModule.getMacAddress());
			rebootModuleList.add(module);
		}

		/* モジュール設定更新 */
		List<Module> failedModuleList = moduleConfigManager.setConfigAndRebootModules(moduleList);

		/* モジュールリブート */
		List<Module> failedRebootModuleList = moduleConfigManager.rebootModules(rebootModuleList);

		// Null means no failures. When both calls fail, the reboot failures are appended to the
		// config failure list, so failures [A] and [B] give [A, B].
		if (failedModuleList == null) {
			if (failedRebootModuleList == null) {
				return null;
			} else {
				return failedRebootModuleList;
			}
		} else {
			if (failedRebootModuleList != null) {
				for (Module m : failedRebootModuleList) {
					failedModuleList.add(m);
				}
			}

			return failedModuleList;
		}
	}

	/**
	 * 設定済みモジュールからModuleを外す.<br>
	 * 設定済みモジュールレイアウト上で選択中のModuleをフリーモジュールレイアウトに移動する.
	 */
	private void moveModuleToRight() {

		// -1 means no row is selected, and in that case the click does nothing.
		int selectedConfiguredIndex = configuredModulesLayout.getSelectedModuleIndex();

		if (selectedConfiguredIndex != -1) {
			selector.releaseConfiguredModule(selectedConfiguredIndex);
		}
	}

	/**
	 * 設定済みモジュールにModuleを置く.<br> フリーモジュールレイアウト上で選択中のModuleを設定済みモジュールレイアウトに移動する.
	 */
	private void moveModuleToLeft() {
		// Both selections are required: the target slot on the configured side and the module on
		// the free side.
		int selectedConfiguredIndex = configuredModulesLayout.getSelectedModuleIndex();
		int selectedFreeIndex = freeModuleLayout.getSelectedModuleIndex();

		if (selectedFreeIndex != -1 && selectedConfiguredIndex != -1) {
			selector.configureModule(selectedConfiguredIndex, selectedFreeIndex);
		}
	}

	/**
	 * 本ウィンドウを表示する.<br>
	 * DBから現在のシステムコンフィグ状態を取得し, それをレイアウトに適応する
	 */
	public void show() {
		// Removing the window first means the addWindow call below adds it only once, even when
		// show() is called on a window already open.
		close();
		new ProgressWindowController(
				StrResource.getResourceStr("SYSCONF_PROGRESS_UPDATE")) {

			// ポップアップ内の処理(非同期)
			@Override
			public void doMainProcess() {
				// One timestamp is shared by both database reads in init, so they query with the
				// same time value.
				final Calendar calendar = Calendar.getInstance();
				// On success the layouts are built, a snapshot is stored and the window is shown.
				// On failure only an error notification appears and the window stays closed.
				if (moduleConfigManager.updateModuleConfigDB()) {
					UI.getCurrent().access(new Runnable() {
						public void run() {
							// init must run before storeCurrentSetting so that the snapshot used
							// by Reset holds the freshly loaded arrangement.
							init(calendar);
							storeCurrentSetting();
							UI.getCurrent().addWindow(UnitConfigWindow.this);
						}
					});
					logger.info(LogMarkerId.USER_OUTPUT,
							"[doMainProcess] Succeeded to update systemconfig database");
				} else {
					UI.getCurrent().access(new Runnable() {
						public void run() {
							Notification.show(
									StrResource
									.getResourceStr("SYSCONF_ERR_UPDATE"),
									Notification.Type.ERROR_MESSAGE);
						}
					});
					logger.warn(LogMarkerId.USER_OUTPUT,
							"[doMainProcess] Failed to update systemconfig database");
				}
			}
		}.showProgressWindow();
	}

	/**
	 * レイアウト初期化.<br>
	 * 現在のシステムコンフィグDBの内容に基づいて各レイアウトを構築する
	 */
	private void init(Calendar calendar) {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");

		// groupId stays -1 when no group data comes back, and Apply would then write -1 as the
		// group of configured modules.
		this.groupId = -1;

		List<Module> freeModuleList =
				moduleConfigManager.getAvailableModules(unitId, calendar);
		// A null result from getAvailableModules is treated as an empty free list.
		if (freeModuleList == null) {
			freeModuleList = new ArrayList<Module>();
		}
		final Module[] configuredModules = new Module[UnitDataModel.NUM_PANEL_MODULE];
		for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; ++i) {
			configuredModules[i] = null;
		}

		GroupModuleData groupModuleData = moduleConfigManager.getModuleConfigDataFromDB(calendar);
		if (groupModuleData != null) {
			// The group ID is taken from the scs module of the group data.
			Module scs = groupModuleData.getScs();
			groupId = scs.getGroupId();
			List<Module> panelList =
					groupModuleData.getUnitModuleDataList().get(unitId - 1).getPanelList();
			for (Module panel : panelList) {
				short lineId = panel.getLineId();
				// lineId becomes the array slot, valid from 0 to NUM_PANEL_MODULE - 1. Panels
				// outside that range are logged and left out of the configured array.
				if (lineId >= 0 && UnitDataModel.NUM_PANEL_MODULE > lineId) {
					configuredModules[lineId] = panel;
				} else {
					logger.warn(
							LogMarkerId.USER_OUTPUT,
							"[init] Panel LineID(" + lineId + ") is out of range");
				}
			}
		}
		// The selector receives the data together with both layouts, which it fills and which read
		// their selections from it later.
		selector.init(
				configuredModules, freeModuleList, configuredModulesLayout, freeModuleLayout);
		selector.turnOffModules();

		logger.info(LogMarkerId.USER_OUTPUT, "[init] Start Unit Config(Group ID : " + groupId
				+ ", Unit ID : " + unitId + ")");
	}

	/**
	 * Moduleをレイアウト前の状態に戻す.
	 */
	private void restoreCurrentSetting() {
		selector.restoreModuleData();
		selector.initLayouts();
	}

	/**
	 * 現在のModule配置を保管.<br>
	 * 変更をキャンセルした時に保管した情報をもとに変更前の状態に復元する
	 */
	private void storeCurrentSetting() {
		// This snapshot is what restoreCurrentSetting brings back.
		selector.storeModuleData();
	}

	/**
	 * キャンセル確認Windowクラス.<br>
	 * Cancelボタン押下で表示されるダイアログ
	 *
	 */
	private class CancelDialogWindow extends Window {
		private static final long serialVersionUID = 6253874841275926660L;

		/**
		 * Constructor.<br>
		 */
		public CancelDialogWindow() {
			// Being modal with no close button, the dialog can only be left with YES or NO.
			setModal(true);
			setDraggable(false);
			setClosable(false);
			setResizable(false);

			VerticalLayout mainContent = new VerticalLayout();
			setContent(mainContent);
			mainContent.setSpacing(true);
			mainContent.setMargin(true);
			mainContent.addComponent(new Label(StrResource.getResourceStr("SYSCONF_DIALOG_CANCEL"),
					ContentMode.PREFORMATTED));

			HorizontalLayout dialogLayout = new HorizontalLayout();
			mainContent.addComponent(dialogLayout);
			mainContent.setComponentAlignment(dialogLayout,
					Alignment.MIDDLE_CENTER);
			dialogLayout.setSpacing(true);

			// ボタン生成
			Button okButton = new Button("YES");
			Button noButton = new Button("NO");
			dialogLayout.addComponents(okButton, noButton);

			okButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 2519234621898987443L;

				public void buttonClick(final Button.ClickEvent event) {
					logger.info(LogMarkerId.USER_INPUT, "[okButton] Button is clicked");
					// The dialog closes before the reboot starts, so only the progress popup is on
					// screen.
					CancelDialogWindow.this.close();

					// モジュールのリブート
					new ProgressWindowController(
							StrResource.getResourceStr("SYSCONF_PROGRESS_REBOOT")) {
						// The flag is read later inside the access runnable to choose the success
						// or error notification.
						private boolean rebooted = true;

						// ポップアップ内の処理(非同期)
						@Override
						public void doMainProcess() {
							// Cancel reboots every module now listed on either side and writes no
							// IDs, whatever moves the user made.
							final List<Module> failedModuleList = rebootModules();

							if (failedModuleList != null) {
								logger.warn(LogMarkerId.USER_OUTPUT,
										"[doMainProcess] Failed to reboot modules");
								rebooted = false;
							}

							try {
								// The same 30 second wait applies here, and if the sleep is
								// interrupted the finally block still notifies and closes.
								Thread.sleep(30000);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							} finally {
								UI.getCurrent().access(new Runnable() {
									public void run() {
										if (rebooted) {
											Notification.show(
													StrResource.getResourceStr("SYSCONF_SUCCESS_REBOOT"),
													Notification.Type.HUMANIZED_MESSAGE);
										} else {
											String errMsg =
													StrResource.getResourceStr("SYSCONF_ERR_REBOOT");
											String description =
													StrResource
													.getResourceStr("SYSCONF_ERR_REBOOT_DESCTIPTION");
											// Each failed MAC is appended with ", " to the
											// description shown in the error notification.
											for (Module m : failedModuleList) {
												description += m.getMacAddress() + ", ";
											}
											Notification.show(errMsg, description,
													Notification.Type.ERROR_MESSAGE);
										}
										// This closes the outer configuration window, since the
										// dialog was already closed before the reboot.
										UnitConfigWindow.this.close();
									}
								});
							}
						}

						// ポップアップ処理終了後の処理(同期)
						@Override
						public void doAfterProcess() {
						}
					}.showProgressWindow();
				}
			});

			noButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 2263462507646951918L;

				public void buttonClick(Button.ClickEvent event) {
					logger.info(LogMarkerId.USER_INPUT, "[noButton] Button is clicked");
					// NO closes only the dialog, and the configuration window stays open with the
					// user's unsaved arrangement.
					CancelDialogWindow.this.close();
				}
			});
		}
	}

	/**
	 * モジュールのリブートを実行する.
	 *
	 * @return 失敗したモジュールの一覧(成功した場合はnull)
	 */
	private List<Module> rebootModules() {
		// Each entry carries only a MAC address, which is all the reboot request is given here.
		List<Module> moduleList = new ArrayList<Module>();

		Module[] configuredModules = selector.getConfiguredModules();
		List<Module> freeList = selector.getFreeModuleList();

		/* 設定済みモジュールのリスト作成 */
		for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; ++i) {
			if (configuredModules[i] != null) {
				Module module = new Module();
				module.setMacAddress(configuredModules[i].getMacAddress());
				moduleList.add(module);
			}
		}

		/* フリーモジュールをリストに追加 */
		for (Module freeModule : freeList) {
			Module module = new Module();
			module.setMacAddress(freeModule.getMacAddress());
			moduleList.add(module);
		}

		// The manager's result is passed through unchanged: null for success, otherwise the failed
		// modules.
		return moduleConfigManager.rebootModules(moduleList);
	}
}
