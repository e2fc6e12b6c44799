/*
 * Wizard step that edits two network settings, a users LAN section (WizardUsersLANLayout) and an
 * MVS LAN section (WizardMVSLANLayout), and applies them through NetworkConfig. init() loads the
 * current settings into both sections and keeps them as the baseline for change detection. apply()
 * validates both sections and, if both give values, opens a modal YES/NO dialog. YES runs
 * changeNetworkSetting(), which validates again, replaces the MVS address's last octet with the
 * SCS module's group id, applies only the sections that differ from the baseline inside a progress
 * window, and advances the wizard when the result code is 0.
 */
package com.draratro.xwc.gui.wizard.layout.network;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.network.NetworkConfig;
import com.draratro.xwc.config.network.model.MvsLanSetting;
import com.draratro.xwc.config.network.model.NetworkSettingMode;
import com.draratro.xwc.config.network.model.UsersLanSetting;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.ProgressWindowController;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.network.service.NetworkServices;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.draratro.xwc.gui.wizard.layout.WizardContentLayout;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class WizardNetworkSettingLayout extends WizardContentLayout {
	protected static CustomLogger logger = new CustomLogger(WizardNetworkSettingLayout.class);

	private static final long serialVersionUID = 5218387899685497154L;

	protected WizardUsersLANLayout usersLanLayout;
	protected WizardMVSLANLayout mvsLanLayout;
	protected Label messageLabel;
	/**
	 * Used only by init to read current settings; changeNetworkSetting looks up its own
	 * NetworkConfig from the Spring context.
	 */
	private NetworkConfig networkConfig;
	/**
	 * Baseline from init that usersLanSettingIsChanged compares against; never null after init
	 * because of the fallback there.
	 */
	private UsersLanSetting usersLanSetting;
	/**
	 * Baseline from init for mvsLanSettingIsChanged.
	 */
	private MvsLanSetting mvsLanSetting;
	/**
	 * One dialog instance, built once and reattached each time apply shows it.
	 */
	private NetworkChangeDialog dialog;

	public WizardNetworkSettingLayout() {

		// NetworkServices is fetched as a Spring bean through the servlet context of the current
		// Vaadin request.
		final SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent()
				.getServletContext());
		final NetworkServices networkServices = (NetworkServices) helper.getBean("networkServices");
		networkConfig = networkServices.getNetworkConfig();

		final Label titleLabel = new Label("<h1>Network Setting</h1>");
		this.addComponent(titleLabel);
		titleLabel.setContentMode(ContentMode.HTML);

		messageLabel = new Label(StrResource.getResourceStr("WIZARD_MSG_NETWORK"));
		this.addComponent(messageLabel);

		Label space = new Label("<br>");
		space.setContentMode(ContentMode.HTML);
		this.addComponent(space);

		final Panel usersLanPanel = new Panel("User's LAN Setting");
		this.addComponent(usersLanPanel);
		usersLanPanel.setStyleName("borderless");
		usersLanLayout = new WizardUsersLANLayout();
		usersLanPanel.setContent(usersLanLayout);

		final Panel mvsLanPanel = new Panel("MVS LAN Setting");
		this.addComponent(mvsLanPanel);
		mvsLanPanel.setStyleName("borderless");
		mvsLanLayout = new WizardMVSLANLayout();
		mvsLanPanel.setContent(mvsLanLayout);

		dialog = new NetworkChangeDialog();

	}

	/**
	 * Returns true when the IPv4 mode differs, or when both are MANUAL and the addresses differ.
	 * With another equal mode the address is not compared. A null on either side counts as
	 * unchanged.
	 */
	private boolean mvsLanSettingIsChanged(MvsLanSetting newSetting) {
		if ((mvsLanSetting == null) || (newSetting == null)) {
			logger.warn(LogMarkerId.USER_INPUT,
					"[mvsLanSettingIsChanged] Current setting or new setting is null");
			return false;
		}

		// Change Mode
		if (mvsLanSetting.getIpv4Mode().equals(newSetting.getIpv4Mode()) == false) {
			// Mode is changed
			logger.info(LogMarkerId.USER_INPUT, "[mvsLanSettingIsChanged] Mode is changed");
			return true;

		} else if (newSetting.getIpv4Mode().equals(NetworkSettingMode.MANUAL.name())) {

			if (mvsLanSetting.getIpv4Address().equals(newSetting.getIpv4Address()) == false) {
				logger.info(LogMarkerId.USER_INPUT,
						"[mvsLanSettingIsChanged] IPv4 setting is changed");
				return true;
			}
		}

		// Setting is the same
		logger.info(LogMarkerId.USER_INPUT, "[mvsLanSettingIsChanged] Setting is same");
		return false;
	}

	/**
	 * A change in any of the IPv4, IPv6 or DNS modes returns true at once. Otherwise each section
	 * whose new mode is MANUAL compares its three values, and the first difference returns true.
	 * Sections in another mode are not compared.
	 */
	private boolean usersLanSettingIsChanged(UsersLanSetting newSetting) {

		if ((usersLanSetting == null) || (newSetting == null)) {
			logger.warn(LogMarkerId.USER_INPUT,
					"[usersLanSettingIsChanged] Current setting or new setting is null");
			return false;
		}

		// Change Mode
		if ((usersLanSetting.getIpv4Mode().equals(newSetting.getIpv4Mode()) == false)
				|| (usersLanSetting.getIpv6Mode().equals(newSetting.getIpv6Mode()) == false)
				|| (usersLanSetting.getDnsMode().equals(newSetting.getDnsMode()) == false)) {
			// Mode is changed
			logger.info(LogMarkerId.USER_INPUT, "[usersLanSettingIsChanged] Mode is changed");
			return true;

		} else {

			// Change IPv4 Address
			if (newSetting.getIpv4Mode().equals(NetworkSettingMode.MANUAL.name())) {

				if ((usersLanSetting.getIpv4Address().equals(newSetting.getIpv4Address()) == false)
						|| (usersLanSetting.getIpv4Prefix().equals(newSetting.getIpv4Prefix()) == false)
						|| (usersLanSetting.getIpv4DefaultGateway().equals(
								newSetting.getIpv4DefaultGateway()) == false)) {
					logger.info(LogMarkerId.USER_INPUT,
							"[usersLanSettingIsChanged] IPv4 setting is changed");
					return true;
				}
			}

			// Change IPv6 Address
			if (newSetting.getIpv6Mode().equals(NetworkSettingMode.MANUAL.name())) {
				if ((usersLanSetting.getIpv6Address().equals(newSetting.getIpv6Address()) == false)
						|| (usersLanSetting.getIpv6Prefix().equals(newSetting.getIpv6Prefix()) == false)
						|| (usersLanSetting.getIpv6DefaultGateway().equals(
								newSetting.getIpv6DefaultGateway()) == false)) {
					logger.info(LogMarkerId.USER_INPUT,
							"[usersLanSettingIsChanged] IPv6 setting is changed");
					return true;
				}
			}

			// Change DNS
			if (newSetting.getDnsMode().equals(NetworkSettingMode.MANUAL.name())) {

				if ((usersLanSetting.getDnsDomainName().equals(newSetting.getDnsDomainName()) == false)
						|| (usersLanSetting.getPrimaryDns().equals(newSetting.getPrimaryDns()) == false)
						|| (usersLanSetting.getSecondaryDns().equals(newSetting.getSecondaryDns()) == false)) {
					logger.info(LogMarkerId.USER_INPUT,
							"[usersLanSettingIsChanged] DNS setting is changed");
					return true;

				}
			}
		}

		// Setting is the same
		logger.info(LogMarkerId.USER_INPUT, "[usersLanSettingIsChanged] Setting is same");
		return false;
	}

	/**
	 * Both settings are reread on every call. A missing setting is replaced by one with every mode
	 * OFF, so the sections and the later comparisons still get non-null objects, and a single
	 * error notification is shown after both sections are filled.
	 */
	@Override
	public void init() {
		logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
		boolean error = false;

		usersLanSetting = networkConfig.getUsersLanSettingByNetwork2();
		if (usersLanSetting == null) {
			usersLanSetting = new UsersLanSetting();
			usersLanSetting.setIpv4Mode(NetworkSettingMode.OFF.name());
			usersLanSetting.setIpv6Mode(NetworkSettingMode.OFF.name());
			usersLanSetting.setDnsMode(NetworkSettingMode.OFF.name());
			error = true;
		}

		mvsLanSetting = networkConfig.getMvsLanSettingByNetwork2();
		if (mvsLanSetting == null) {
			mvsLanSetting = new MvsLanSetting();
			mvsLanSetting.setIpv4Mode(NetworkSettingMode.OFF.name());
			error = true;
		}

		usersLanLayout.init(usersLanSetting);
		mvsLanLayout.init(mvsLanSetting);

		if (error) {
			Notification.show(StrResource.getResourceStr("NETWORK_ERR_INITIALIZE"),
					Notification.Type.ERROR_MESSAGE);
			logger.warn(LogMarkerId.USER_OUTPUT, "[init] Failed to get network settings");
		}

	}

	/**
	 * Refreshes the module database, then reads the SCS module's group id. Returns -1 if the
	 * refresh fails or no SCS module exists, so callers cannot tell that case from a real id of
	 * -1.
	 */
	private short getScsGroupId() {
		final SpringContextHelper scsHelper = new SpringContextHelper(VaadinServlet.getCurrent()
				.getServletContext());
		final SystemConfigServices systemConfigServices = (SystemConfigServices) scsHelper
				.getBean("systemConfigServices");
		final ModuleConfigManager moduleConfigManager = systemConfigServices
				.getModuleConfigManager();
		if (moduleConfigManager.updateModuleConfigDB()) {
			Module scs = moduleConfigManager.getScsModule();
			if (scs != null) {
				return scs.getGroupId();
			}
		}
		return -1;
	}

	/**
	 * Reads and validates both sections again, since the user may have edited them while the
	 * dialog was open; if either returns null, nothing is applied and the wizard stays on this
	 * step.
	 */
	private void changeNetworkSetting() {
		logger.info(LogMarkerId.USER_OUTPUT, "[apply] apply network setting");

		final MvsLanSetting mvsLanNewSetting = mvsLanLayout.getInputValues();
		final UsersLanSetting usersLanNewSetting = usersLanLayout.getInputValues();

		if ((mvsLanNewSetting != null) && (usersLanNewSetting != null)) {
			new ProgressWindowController(StrResource.getResourceStr("WIZARD_PROGRESS_NETWORK_CHANGE")) {
				// Shared between doMainProcess and the Runnables passed to UI.access, which read
				// it after the apply call sets it.
				private int result=0;
				@Override
				public void doMainProcess() {
					short groupId = getScsGroupId();
					// Without a group id the MVS address cannot be built, so the step stops here
					// and the wizard does not advance.
					if (groupId == -1) {
						// error in getting SCS group id 
						result = -1;
						logger.warn(LogMarkerId.USER_OUTPUT, "[run] Failed to get SCS Group ID");
						// UI changes go through UI.access, which locks the Vaadin session before
						// running the Runnable.
						UI.getCurrent().access(new Runnable() {
							@Override
							public void run() {
								Notification.show(StrResource.getResourceStr("NETWORK_ERR_CAUSE_GET_GROUP_ID"),
										Notification.Type.ERROR_MESSAGE);
							}
						});
						return;
					}

					String mvsLanIpv4 = mvsLanNewSetting.getIpv4Address();
					mvsLanNewSetting.setIpv4Address(mvsLanIpv4.substring(0,
							mvsLanIpv4.lastIndexOf(".") + 1)
							+ groupId);

					// These run after the address rewrite, so the comparison uses the address that
					// would actually be applied.
					final boolean mvsLanIsChanged = mvsLanSettingIsChanged(mvsLanNewSetting);
					final boolean usersLanIsChanged = usersLanSettingIsChanged(usersLanNewSetting);

					// Nothing changed: result stays 0 and the wizard advances without calling
					// NetworkConfig.
					if (!mvsLanIsChanged && !usersLanIsChanged) {
						result = 0;
					} else {

						final SpringContextHelper helper = new SpringContextHelper(VaadinServlet
								.getCurrent().getServletContext());
						final NetworkServices networkServices = (NetworkServices) helper
								.getBean("networkServices");

						final NetworkConfig networkConfig = networkServices.getNetworkConfig();

						// Apply Network setting
						if (mvsLanIsChanged) {
							// Picks the apply call by which sections changed: both together, MVS
							// only, or users LAN only.
							if (usersLanIsChanged) {
								result = networkConfig.applyAllNetworkSetting(
										usersLanNewSetting, mvsLanNewSetting);
							} else {
								result = networkConfig.applyNewMvsLanSetting(mvsLanNewSetting);
							}
						} else {
							result = networkConfig.applyNewUsersLanSetting(usersLanNewSetting);
						}

						UI.getCurrent().access(new Runnable() {
							@Override
							public void run() {
								// Known codes: 0 is success, -2 a DHCP server failure, -3 a chrony
								// failure, and -4 both, shown as the two messages joined by a
								// newline. Any other code goes to both sections' displayError, and
								// each acts only on errors for its own interface.
								if (result == 0) {
									logger.info(LogMarkerId.USER_OUTPUT,
											"[run] Succeed to change Network Settings");

								} else if (result == -2) {
									logger.warn(LogMarkerId.USER_OUTPUT,
											"[run] Failed to change DHCP Server Setting (errno ="
													+ result + ")");
									Notification.show(
											StrResource.getResourceStr("NETWORK_ERR_DHCP_CHANGE"),
											Notification.Type.ERROR_MESSAGE);

								} else if (result == -3) {
									logger.warn(LogMarkerId.USER_OUTPUT,
											"[run] Failed to change chrony Setting (errno =" + result
													+ ")");
									Notification.show(
											StrResource.getResourceStr("NETWORK_ERR_CHRONY_CHANGE"),
											Notification.Type.ERROR_MESSAGE);

								} else if (result == -4) {
									logger.warn(LogMarkerId.USER_OUTPUT,
											"[run] Failed to change DHCP Server Setting and chrony Settings.(errno ="
													+ result + ")");

									Notification.show(
											StrResource.getResourceStr("NETWORK_ERR_DHCP_CHANGE")
													+ "\n"
													+ StrResource.getResourceStr("NETWORK_ERR_CHRONY_CHANGE"),
											Notification.Type.ERROR_MESSAGE);

								} else {
									usersLanLayout.displayError(result);
									mvsLanLayout.displayError(result);
								}
							}
						});
					}

					// Success
					if (result == 0) {
						// Reached both after a successful apply and when nothing changed. On
						// failure the wizard stays on this step so the marked fields can be
						// corrected.
						fireNextEvent();
					}

				}
				// Setting the poll interval to -1 turns off UI polling once the progress window
				// finishes.
				@Override
				public void doAfterProcess() {
					UI.getCurrent().setPollInterval(-1);
					logger.info(LogMarkerId.USER_OUTPUT, "[showProgressWindow] End polling");					
				}
			}.showProgressWindow();
		}

	}

	/**
	 * If either section returns null, the wizard advances through fireNextEvent without opening
	 * the dialog and without applying anything.
	 */
	@Override
	public void apply() {
		logger.info(LogMarkerId.USER_OUTPUT, "[apply] apply network setting");

		final MvsLanSetting mvsLanNewSetting = mvsLanLayout.getInputValues();
		final UsersLanSetting usersLanNewSetting = usersLanLayout.getInputValues();

		if ((mvsLanNewSetting != null) && (usersLanNewSetting != null)) {
			// Closing first detaches the reused dialog, so adding it again does not meet a window
			// that is still attached.
			dialog.close();
			UI.getCurrent().addWindow(dialog);
		} else {
			/*
			 * No network change 
			 */
			fireNextEvent();
		}
	}
	
	/**
	 * Modal confirmation that cannot be moved, resized or closed with the window control, so the
	 * user must answer YES or NO.
	 */
	private class NetworkChangeDialog extends Window {

		private static final long serialVersionUID = -8190621564088083531L;

		public NetworkChangeDialog() {
			setModal(true);
			setDraggable(false);
			setResizable(false);
			setClosable(false);

			final VerticalLayout mainContent = new VerticalLayout();
			setContent(mainContent);

			mainContent.setMargin(true);
			mainContent.setSpacing(true);

			Label msg = new Label(StrResource.getResourceStr("WIZARD_DIALOG_NETWORK_CHANGE"));
			msg.setContentMode(ContentMode.PREFORMATTED);
			mainContent.addComponent(msg);

			final HorizontalLayout ansLayout = new HorizontalLayout();
			mainContent.addComponent(ansLayout);
			mainContent.setComponentAlignment(ansLayout, Alignment.BOTTOM_CENTER);
			ansLayout.setSpacing(true);

			final Button yesButton = new Button("YES");
			final Button noButton = new Button("NO");
			ansLayout.addComponents(yesButton, noButton);

			// The dialog is closed before changeNetworkSetting opens its progress window.
			yesButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 7965201443377219424L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					logger.info(LogMarkerId.USER_INPUT, "[yesButton] Button is clicked");
					close();
					changeNetworkSetting();
				}
			});

			// NO only closes the dialog; nothing is applied and the wizard stays on this step.
			noButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 4181057390743159550L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					logger.info(LogMarkerId.USER_INPUT, "[noButton] Button is clicked");
					close();
				}
			});
		}
	}

}
