/*
 * Builds a Vaadin debug panel that edits the module table directly: text fields with Add and
 * clear, a confirmed Clear All Data, a Set Init Data seeding routine, an XPP Set that sends one
 * typed module to the module config manager, and Backup and Restore calls. The constructor wires
 * every listener, but the dao field stays null until initDebugLayout fetches it from the
 * debugService bean, so that call must come before Add, the Clear All confirmation or Set Init
 * Data is clicked. XPP Set, Backup and Restore instead look up the systemConfigServices bean on
 * each click. Seeding reads the host MAC address from sysfs through getScsMacAddress.
 */
package com.draratro.xwc.gui.debug;

import com.draratro.xwc.config.network.NetworkConfig;
import com.draratro.xwc.config.network.NetworkConfigImpl;
import com.draratro.xwc.config.system.dao.ModuleDao;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Notification.Type;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DebugLayout extends VerticalLayout{
	private static final long serialVersionUID = -2824582294454048396L;
	private Label titleLabel = new Label("<h1>Debug</h1>");
	private TextField macAddressField;
	private TextField gIdField;
	private TextField uIdField;
	private TextField lIdField;
	private TextField dIdField;
	private Button addButton;
	private Button clearButton;
	
	/**
	 * Null after construction and set only by initDebugLayout. The handlers read this field when
	 * they run, not when they are created, so listeners wired in the constructor see the DAO once
	 * initDebugLayout has run.
	 */
	private ModuleDao dao;
	
	
	
	public DebugLayout(){
		// Without HTML mode the label would show the h1 tags as literal text.
		titleLabel.setContentMode(ContentMode.HTML);
		addComponent(titleLabel);
		
		setSpacing(true);
		
		macAddressField = new TextField("MAC Address");
		gIdField = new TextField("Group ID");
		uIdField = new TextField("Unit ID"); 
		lIdField = new TextField("Line ID"); 
		dIdField = new TextField("Device ID"); 
		addComponents(macAddressField, gIdField, uIdField, lIdField, dIdField); 
		HorizontalLayout buttonLayout = new HorizontalLayout();
		
		addButton = new Button("Add");
		buttonLayout.addComponent(addButton);
		
		addButton.addClickListener(new ClickListener() {
			private static  final long serialVersionUID = -1715989063135082925L;
			@Override
			public void buttonClick(ClickEvent event) {
				// Saves nothing when any field value is null. Any ID that is empty, not numeric or
				// outside -32768..32767 (for example "40000") makes Short.parseShort throw
				// NumberFormatException before dao.save runs. The MAC text is stored exactly as
				// typed, with no format check.
				if((macAddressField.getValue() == null) || (dIdField.getValue() == null) 
						|| (gIdField.getValue() == null) || (uIdField.getValue() == null) 
						|| (lIdField.getValue() == null)) {
					// do nothing
					
				}else{
					// Each click builds a new Module, so repeated clicks with the same input hand
					// the DAO a separate object each time.
					Module module = new Module();
					module.setMacAddress(macAddressField.getValue());
					module.setGroupId(Short.parseShort(gIdField.getValue()));
					module.setUnitId(Short.parseShort(uIdField.getValue()));
					module.setLineId(Short.parseShort(lIdField.getValue()));
					module.setDeviceId(Short.parseShort(dIdField.getValue()));
					dao.save(module);
				}
			}
		});
		
		clearButton = new Button("clear");
		buttonLayout.addComponent(clearButton);
		clearButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = -2314578414323195279L;

			@Override
			public void buttonClick(ClickEvent event) {
				// Fields are reset to the empty string, not null. A later Add or XPP Set therefore
				// passes the null check and reaches Short.parseShort(""), which throws.
				macAddressField.setValue("");
				gIdField.setValue("");
				uIdField.setValue("");
				lIdField.setValue("");
				dIdField.setValue("");
			}
			
		});
		
		addComponent(buttonLayout);
		
		//confirmation before clearing all data
		final Window alertWindow = new Window("alert");

		// The confirmation window is built once here and reused on every Clear All Data click. It
		// is final so the anonymous listeners can capture it.
		VerticalLayout windowContent = new VerticalLayout();
		HorizontalLayout ans = new HorizontalLayout();
		final Button yes = new Button("Yes");
		final Button no = new Button("No");
		ans.addComponents(yes,no);
		windowContent.addComponents(new Label("Clear All Data?"),ans);
		alertWindow.setContent(windowContent);
		alertWindow.center();
		yes.addClickListener(new ClickListener() {
			private static final long serialVersionUID = 1661452449971799222L;

			@Override
			public void buttonClick(ClickEvent event) {
				// Deletes rows one at a time from a findAll snapshot. On an empty table the loop
				// does nothing, but the window still closes and the notification still shows.
				List<Module> list = dao.findAll();
				for(Module m : list){
					dao.delete(m);
				}
				alertWindow.close();
				Notification.show("Delete All Data.", Type.HUMANIZED_MESSAGE);
			}
		});
		no.addClickListener(new ClickListener() {
			private static final long serialVersionUID = 1195186938052187546L;

			@Override
			public void buttonClick(ClickEvent event) {
				alertWindow.close();
			}
		});
		
		
		// This button only opens the confirmation window. The rows are deleted by the Yes listener
		// above.
		Button clearAllButton = new Button("Clear All Data");
		addComponent(clearAllButton);
		
		clearAllButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = 5835627027248048715L;

			@Override
			public void buttonClick(ClickEvent event) {
				// Detaches the window if it is still open, so it is never attached twice.
				alertWindow.close();
				UI.getCurrent().addWindow(alertWindow);
				
			}
		});
		
		Button initializeButton = new Button("Set Init Data");
		addComponent(initializeButton);
		
		initializeButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = -5703681887375509097L;

			@Override
			public void buttonClick(ClickEvent event) {
				// Unlike Clear All Data, this path opens no confirmation, and initSet2 starts by
				// deleting every existing module row.
				initSet2();
			}
		});
		
		Button xppSetButton = new Button("XPP Set");
		addComponent(xppSetButton);
		
		xppSetButton.addClickListener(new ClickListener(){
			private static final long serialVersionUID = -1841121771425108501L;

			@Override
			public void buttonClick(ClickEvent event) {
				// Uses the same null check and parsing as Add, so the same empty and non-numeric
				// input cases throw here too.
				if((macAddressField.getValue() == null) || (dIdField.getValue() == null) 
						|| (gIdField.getValue() == null) || (uIdField.getValue() == null) 
						|| (lIdField.getValue() == null)) {
					// do nothing
				}else{
					Module module = new Module();
					module.setMacAddress(macAddressField.getValue());
					module.setGroupId(Short.parseShort(gIdField.getValue()));
					module.setUnitId(Short.parseShort(uIdField.getValue()));
					module.setLineId(Short.parseShort(lIdField.getValue()));
					module.setDeviceId(Short.parseShort(dIdField.getValue()));
					
					// The typed module is wrapped in a one-element list for
					// setConfigAndRebootModules. This path never passes it to dao.save.
					ArrayList<Module> moduleList = new ArrayList<Module>();
					moduleList.add(module);
					
					// Resolves the bean from the current servlet context on each click, so this
					// button works even when initDebugLayout was never called.
					SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
					SystemConfigServices systemConfigServices = (SystemConfigServices)helper.getBean("systemConfigServices");
					systemConfigServices.getModuleConfigManager().setConfigAndRebootModules(moduleList);
				}
			}
		});
		
		Button backupButton = new Button("Backup");
		addComponent(backupButton);
		
		backupButton.addClickListener(new ClickListener(){
			@Override
			public void buttonClick(ClickEvent event) {
				SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
				SystemConfigServices systemConfigServices = (SystemConfigServices)helper.getBean("systemConfigServices");
				
				
				// The outcome is only printed to standard output; the user gets no notification
				// either way.
				if(systemConfigServices.getModuleConfigManager().backupData()){
					System.out.println("success");
				}else{
					System.out.println("fail");
				}
			}
		});
		
		Button restoreButton = new Button("Restore");
		addComponent(restoreButton);
		
		restoreButton.addClickListener(new ClickListener(){
			@Override
			public void buttonClick(ClickEvent event) {
				SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
				SystemConfigServices systemConfigServices = (SystemConfigServices)helper.getBean("systemConfigServices");
				
				
				// As with Backup, success or failure appears only on standard output.
				if(systemConfigServices.getModuleConfigManager().restoreData()){
					System.out.println("success");
				}else{
					System.out.println("fail");
				}
			}
		});
		
		
	
	}

	public void initDebugLayout() {
		
		// VaadinServlet.getCurrent() is filled in only while a Vaadin request is being handled, so
		// this method must run on a request thread.
		SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
		
		// The cast relies on the bean registered under the name debugService being a DebugService.
		DebugService debugService = (DebugService) helper.getBean("debugService");
		dao = debugService.getModuleDao();
		
	}
	
	/**
	 * Returns the first line of the sysfs address file for the interface named by
	 * getInterfaceNameByAlphabetical(MVSLAN_INDEX). On Linux that line is the MAC address as colon-separated
	 * hex pairs. Returns null when no name comes back, the file is missing, the file is empty or
	 * reading fails.
	 */
	private String getScsMacAddress() {
		String macAddress = null;
		NetworkConfig networkConfig = new NetworkConfigImpl();
		String mvsLanName = networkConfig.getInterfaceNameByAlphabetical(NetworkConfigImpl.MVSLAN_INDEX);
		
		if(mvsLanName == null){
			return null;
		}
		
		// The path is built from the returned interface name, e.g. a name "eth1" gives
		// /sys/class/net/eth1/address.
		File file = new File("/sys/class/net/" + mvsLanName + "/address");
		if(file.exists() == false){
			return null;
		}
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String str = br.readLine();
			
			if (str != null) {
				macAddress = str;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not readLine threw, so the reader is closed on both paths. A failing
			// close is only printed and does not change the value returned.
			if(br != null) {
				try {
					br.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return macAddress;
	}
	
	private void initialSet() {
		List<Module> list = dao.findAll();
		for(Module m : list){
			dao.delete(m);
		}
		
		String scsMacAddress = getScsMacAddress();
		
		if(scsMacAddress == null) {
			System.out.println("Failed to get SCS MAC Address, so set dummy MAC Address");
			scsMacAddress = "00:25:22:f8:c9:86"; 
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 10);
		
		
		//Scs
		Module module = new Module();
		module.setMacAddress(scsMacAddress);
		module.setGroupId((short)1);
		module.setUnitId((short)1);
		module.setDeviceId((short)0);
		
		module.setTimeStamp(calendar.getTime());
		dao.save(module);
		
		//Unicon
		module.setScsMac(scsMacAddress);
		module.setMacAddress("13:01:01:00:13:00");
		module.setGroupId((short)1);
		module.setUnitId((short)1);
		module.setDeviceId((short)13);
		dao.save(module);
		
		//XTR
		module.setMacAddress("01:01:01:07:01:00");
		module.setGroupId((short)1);
		module.setUnitId((short)1);
		module.setLineId((short)7);
		module.setDeviceId((short)1);
		dao.save(module);
		
		
		//Camera1
		module.setMacAddress("14:01:01:01:14:99");
		module.setGroupId((short)1);
		module.setUnitId((short)1);
		module.setLineId((short)0);
		module.setDeviceId((short)14);
		dao.save(module);
		
		//HBCGW
		module.setMacAddress("14:01:01:01:14:00");
		module.setGroupId((short)1);
		module.setUnitId((short)1);
		module.setLineId((short)1);
		module.setDeviceId((short)14);
		dao.save(module);
		
		//hub
		module.setMacAddress("14:01:01:02:14:00");
		module.setGroupId((short)1);
		module.setUnitId((short)1);
		module.setLineId((short)2);
		module.setDeviceId((short)14);
		dao.save(module);
		

		
		//Camera2
		module.setMacAddress("14:01:01:05:14:00");
		module.setGroupId((short)1);
		module.setUnitId((short)1);
		module.setLineId((short)5);
		module.setDeviceId((short)14);
		dao.save(module);
		
		//Another cameras
		module.setMacAddress("14:01:01:05:14:99");
		module.setGroupId((short)1);
		module.setUnitId((short)1);
		module.setLineId((short)5);
		module.setDeviceId((short)14);
		dao.save(module);
		
		//XPP1
		module.setMacAddress("13:00:00:00:13:01");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)13);
		dao.save(module);

		//XPP2
		module.setMacAddress("13:00:00:00:13:02");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)13);
		dao.save(module);
		
		//XPP3
		module.setMacAddress("13:00:00:00:13:03");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)13);
		dao.save(module);
		
		//XPP4
		module.setMacAddress("13:00:00:00:13:04");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)13);
		dao.save(module);
		
		//switch1
		module.setMacAddress("01:00:00:00:01:01");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)1);
		dao.save(module);
		
		//switch2
		module.setMacAddress("01:00:00:00:01:02");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)1);
		dao.save(module);
		
		//switch3
		module.setMacAddress("01:00:00:00:01:03");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)1);
		dao.save(module);
		
		//switch4
		module.setMacAddress("01:00:00:00:01:04");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)1);
		dao.save(module);
		
		
		
		//HBCGW2
		module.setMacAddress("14:00:00:00:14:02");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)14);
		dao.save(module);
		
		//HBCGW3
		module.setMacAddress("14:00:00:00:14:03");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)14);
		dao.save(module);
		
		//HBCGW4
		module.setMacAddress("14:00:00:00:14:04");
		module.setGroupId((short)0);
		module.setUnitId((short)0);
		module.setLineId((short)0);
		module.setDeviceId((short)14);
		dao.save(module);
	
	}
	
	/**
	 * Replaces the whole module table with fixed test records. It deletes every existing row, then
	 * saves a single Module instance again and again, changing only some fields between saves.
	 * Each later save therefore inherits every field the code before it left set.
	 */
	private void initSet2() {
		List<Module> list = dao.findAll();
		for(Module m : list){
			dao.delete(m);
		}
		
		// A null result falls back to a fixed address, so seeding continues even when the
		// interface file cannot be read.
		String scsMacAddress = getScsMacAddress();
		
		if(scsMacAddress == null) {
			System.out.println("Failed to get SCS MAC Address, so set dummy MAC Address");
			scsMacAddress = "00:25:22:f8:c9:86";
		}
		
		// Run in year Y, this gives a date in year Y+10. It is set at 490 and carried by every
		// save up to the one after 565.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 10);


		Module module = new Module();


		//SCS of GroupID 1-UnitID 1
		module.setMacAddress(scsMacAddress); //device id 0
		// lineId is never set on this first record, so it keeps whatever value a new Module starts
		// with.
		module.setGroupId((short) 1);
		module.setUnitId((short) 1);
		module.setDeviceId((short) 0);
		module.setTimeStamp(calendar.getTime());

		module.setScsMac("00:00:00:00:00:00"); //Dummy
		module.setScsIp4("0.0.0.0"); //Dummy

		dao.save(module); //baseunit

		//XPPX Unit

		//GroupID 1 -UnitID 2 -Device 13, XPPX
		module.setGroupId((short) 1);
		module.setUnitId((short)2);
		module.setScsMac("00:00:00:00:00:00");
		module.setMacAddress("3c:07:71:9f:74:9a");
		module.setDeviceId((short)13);
		module.setLineId((short)0);
		dao.save(module);

		//GrooupID 1 -UnitId 2 -Device 2 XSD Main power

		module.setMacAddress("00:00:cc:10:46:95");
		module.setDeviceId((short)2);
		module.setLineId((short)0);
		dao.save(module);


		//GroupID 1 -UnitID 3 : Strage
		module.setScsMac(scsMacAddress);
		module.setScsIp4("192.168.111.1");
		module.setDeviceId((short)1);
		module.setUnitId((short)3);
		module.setLineId((short)0);
		module.setMacAddress("3c:07:71:9f:74:84"); //Strage
		dao.save(module);

		//XSD
		module.setDeviceId((short)14);
		module.setUnitId((short)2);
		module.setMacAddress("3c:07:71:9f:74:59"); //XSD
		module.setLineId((short)0);
		dao.save(module);

		//Serial 2 : "3c:07:71:9f:74:49" ->16
		module.setMacAddress("3c:07:71:9f:74:49");
		module.setLineId((short)1);
		dao.save(module);

		//Serial 3 : "3c:07:71:9f:74:4c" ->15, 17 LIS
		module.setMacAddress("3c:07:71:9f:74:4c");
		module.setLineId((short)2);
		dao.save(module);

		//Serial 4 : "3c:07:71:9f:74:95" ->18-HBC-GW1
		module.setMacAddress("3c:07:71:9f:74:95");
		module.setLineId((short)3);
		dao.save(module);

		//same line id as the previous module
		module.setMacAddress("3c:07:71:9f:74:f1");
		dao.save(module);

		//Serial 5 : "3c:07:71:9f:74:f2" ->19-HBC-GW2
		module.setMacAddress("3c:07:71:9f:74:f2");
		// Only the MAC and line change here; group, unit, device, scsMac, scsIp4 and timestamp all
		// come from earlier saves.
		module.setLineId((short)10);
		dao.save(module);

		//Serial 6 : "3c:07:71:9f:74:f3" ->20-HBC-GW3 ->Bad Module
		module.setMacAddress("3c:07:71:9f:74:f3");
		module.setLineId((short)4);
		// This is the one record after 517 whose scsMac differs from the host address; the next
		// block sets the host address back.
		module.setScsMac("12:34:56:78:9a"); // Dummy SCS
		dao.save(module);

		//Serial 7 : "3c:07:71:9f:74:f4" ->21-HBC-GW4
		Calendar old = Calendar.getInstance();
		// Run in year Y, this gives a date in year Y-1, so only the last saved record gets a past
		// timestamp instead of the Y+10 one.
		old.add(Calendar.YEAR, -1);
		module.setTimeStamp(old.getTime());
		module.setMacAddress("3c:07:71:9f:74:f4");
		module.setScsMac(scsMacAddress);
		module.setLineId((short)3);
		dao.save(module);

	}
	
	
}
