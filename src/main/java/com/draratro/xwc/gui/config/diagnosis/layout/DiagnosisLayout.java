/*
 * Shows workstation diagnosis data: an operation-hours row and four tables for temperature, fans,
 * power units and SSDs. The constructor builds only the empty components. init, which also runs
 * when Reload is clicked, clears them, fetches fresh data through the diagnosisServices Spring
 * bean and fills them. Each table's page length is then set to its row count.
 */
package com.draratro.xwc.gui.config.diagnosis.layout;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.diagnosis.DiagnosisManager;
import com.draratro.xwc.config.diagnosis.model.ProV1WorkflowStationData;
import com.draratro.xwc.config.diagnosis.model.ProV1WsdFan;
import com.draratro.xwc.config.diagnosis.model.ProV1WsdPower;
import com.draratro.xwc.config.diagnosis.model.ProV1WsdSsd;
import com.draratro.xwc.config.diagnosis.model.ProV1WsdTemp;
import com.draratro.xwc.gui.common.LayoutSize;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.common.StrResource;
import com.draratro.xwc.gui.config.diagnosis.service.DiagnosisServices;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

public class DiagnosisLayout extends VerticalLayout {

    /**
     * Generated serial version UID
     */
    private static final long serialVersionUID = 9215353590564215015L;
    private static CustomLogger logger = new CustomLogger(DiagnosisLayout.class);
    /**
     * These components are kept as fields so init can clear and refill them in place.
     */
    private Table tmpTable;
    private Table fanTable;
    private Table powerTable;
    private Table ssdTable;
    private Label hoursLabel;
    /**
     * The table strings serve as both container property ids and column headers. addItem fills
     * cells by position, in the order the properties are added.
     */
    private static final String OPERATION_HOURS_CAPTION = "Operation Hours";
    private static final String OPERATION_HOURS_SUFFIX = "hours";
    private static final String TMP_TABLE_CAPTION = "Temperature";
    private static final String TMP_TABLE_PROPERTY1 = "Area";
    /**
     * The escape is the degree Celsius sign.
     */
    private static final String TMP_TABLE_PROPERTY2 = "Temperature [\u2103]";
    private static final String FAN_TABLE_CAPTION = "Fan Status";
    private static final String FAN_TABLE_PROPERTY1 = "Name";
    private static final String FAN_TABLE_PROPERTY2 = "Inlet [rpm]";
    private static final String FAN_TABLE_PROPERTY3 = "Outlet [rpm]";
    private static final String POWER_TABLE_CAPTION = "Power Unit Status";
    private static final String POWER_TABLE_PROPERTY1 = "Name";
    private static final String POWER_TABLE_PROPERTY2 = "Status";
    private static final String POWER_TABLE_PROPERTY3 = "Fan [rpm]";
    private static final String SSD_TABLE_CAPTION = "SSD Status";
    private static final String SSD_TABLE_PROPERTY1 = "Erase Count (User Data)";
    private static final String SSD_TABLE_PROPERTY2 = "Erase Count (System Data)";
    private static final String SSD_TABLE_PROPERTY3 = "Host Writes";
    private static final String SSD_TABLE_PROPERTY4 = "Host Reads";
    private static final String SSD_TABLE_PROPERTY5 = "Refresh Count";
    private static final String SSD_TABLE_PROPERTY6 = "Total Size [MB]";
    private static final String SSD_TABLE_PROPERTY7 = "Free Size [MB]";

    public DiagnosisLayout() {
        this.setSpacing(true);
        this.setMargin(true);

        this.addComponent(new Label("<h1>Diagnosis</h1>", ContentMode.HTML));
        // The width is taken from the browser window at construction. init sets it again because
        // the window may have been resized since.
        this.setWidth(LayoutSize.getCurrentMainContentWidth(), Sizeable.Unit.PIXELS);

        Button reloadButton = new Button("Reload");
        this.addComponent(reloadButton);
        this.setComponentAlignment(reloadButton, Alignment.MIDDLE_RIGHT);
        // Reloading re-runs the full init, so every table and the hours value are refetched
        // together.
        reloadButton.addClickListener(new Button.ClickListener() {

            /**
             * Generated serial version UID
             */
            private static final long serialVersionUID = 9097903209923253005L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                DiagnosisLayout.this.init();
            }
        });

        // operation hours
        GridLayout hoursLayout = new GridLayout(4, 1);
        this.addComponent(hoursLayout);
        hoursLayout.setSpacing(true);
        hoursLayout.addComponent(new Label(OPERATION_HOURS_CAPTION), 0, 0);
        hoursLayout.addComponent(new Label(":"), 1, 0);
        hoursLabel = new Label("");
        hoursLayout.addComponent(hoursLabel, 2, 0);
        hoursLayout.addComponent(new Label(OPERATION_HOURS_SUFFIX), 3, 0);

        // temperature table
        tmpTable = new Table(TMP_TABLE_CAPTION);
        // Cell values passed to addItem must match these declared types; the temperature value
        // goes into a Long column.
        tmpTable.addContainerProperty(TMP_TABLE_PROPERTY1, String.class, null);
        tmpTable.addContainerProperty(TMP_TABLE_PROPERTY2, Long.class, null);
        tmpTable.setSortEnabled(false);
        tmpTable.addStyleName("striped");
        // Full size plus an equal expand ratio on each column gives every column the same share of
        // the table width.
        tmpTable.setSizeFull();
        for (Object property : tmpTable.getContainerPropertyIds()) {
            tmpTable.setColumnExpandRatio(property, 1.0f);
        }
        this.addComponent(tmpTable);

        // fan table
        fanTable = new Table(FAN_TABLE_CAPTION);
        fanTable.addContainerProperty(FAN_TABLE_PROPERTY1, String.class, null);
        fanTable.addContainerProperty(FAN_TABLE_PROPERTY2, Long.class, null);
        fanTable.addContainerProperty(FAN_TABLE_PROPERTY3, Long.class, null);
        fanTable.setSortEnabled(false);
        fanTable.addStyleName("striped");
        fanTable.setSizeFull();
        for (Object property : fanTable.getContainerPropertyIds()) {
            fanTable.setColumnExpandRatio(property, 1.0f);
        }
        this.addComponent(fanTable);

        // power unit table
        powerTable = new Table(POWER_TABLE_CAPTION);
        powerTable.addContainerProperty(POWER_TABLE_PROPERTY1, String.class, null);
        powerTable.addContainerProperty(POWER_TABLE_PROPERTY2, String.class, null);
        powerTable.addContainerProperty(POWER_TABLE_PROPERTY3, Long.class, null);
        powerTable.setSortEnabled(false);
        powerTable.addStyleName("striped");
        powerTable.setSizeFull();
        for (Object property : powerTable.getContainerPropertyIds()) {
            powerTable.setColumnExpandRatio(property, 1.0f);
        }
        this.addComponent(powerTable);

        // ssd table
        ssdTable = new Table(SSD_TABLE_CAPTION);
        // This table has no name column; each row holds one SSD's seven counters in the order of
        // its value array.
        ssdTable.addContainerProperty(SSD_TABLE_PROPERTY1, Long.class, null);
        ssdTable.addContainerProperty(SSD_TABLE_PROPERTY2, Long.class, null);
        ssdTable.addContainerProperty(SSD_TABLE_PROPERTY3, Long.class, null);
        ssdTable.addContainerProperty(SSD_TABLE_PROPERTY4, Long.class, null);
        ssdTable.addContainerProperty(SSD_TABLE_PROPERTY5, Long.class, null);
        ssdTable.addContainerProperty(SSD_TABLE_PROPERTY6, Long.class, null);
        ssdTable.addContainerProperty(SSD_TABLE_PROPERTY7, Long.class, null);
        ssdTable.setSortEnabled(false);
        ssdTable.addStyleName("striped");
        ssdTable.setSizeFull();
        for (Object property : ssdTable.getContainerPropertyIds()) {
            ssdTable.setColumnExpandRatio(property, 1.0f);
        }
        this.addComponent(ssdTable);
    }

    /**
     * Resizes the layout, clears all old data, fetches a new station snapshot and refills the
     * components. Clearing first means each call shows only the latest data.
     */
    public void init() {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] Initialize layout");

        this.setWidth(LayoutSize.getCurrentMainContentWidth(), Sizeable.Unit.PIXELS);

        tmpTable.removeAllItems();
        fanTable.removeAllItems();
        powerTable.removeAllItems();
        ssdTable.removeAllItems();
        // Blanking the hours here keeps it empty if the fetch below fails.
        hoursLabel.setValue("");

        // The bean is looked up on every call, through the servlet of the current request, so this
        // must run on a request thread.
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent()
                .getServletContext());
        DiagnosisServices diagnosisServices = (DiagnosisServices) helper
                .getBean("diagnosisServices");
        DiagnosisManager diagnosisManager = diagnosisServices.getDiagnosisManager();
        ProV1WorkflowStationData proV1Wsd = diagnosisManager.getProV1WorkflowStationData();
        // A null snapshot is treated as a failed fetch. The tables stay empty, a warning is logged
        // and a localized error is shown, which needs StrResource's locale to be set.
        if (proV1Wsd != null) {
            // temperature
            ProV1WsdTemp[] tmp = proV1Wsd.getTmp();
            for (int i = 0; i < tmp.length; i++) {
                // The array index is the item id, so rows keep the array order; sorting is
                // disabled, so the user cannot reorder them.
                tmpTable.addItem(new Object[] { tmp[i].getDesc(), tmp[i].getValue() }, i);
            }

            // fan
            ProV1WsdFan[] fan = proV1Wsd.getFan();
            for (int i = 0; i < fan.length; i++) {
                // Index 0 fills the inlet column and index 1 the outlet column, so each fan's
                // value array needs at least two elements.
                fanTable.addItem(new Object[] { fan[i].getDesc(), fan[i].getValue()[0],
                        fan[i].getValue()[1] }, i);
            }

            // power
            ProV1WsdPower[] power = proV1Wsd.getPower();
            for (int i = 0; i < power.length; i++) {
                powerTable.addItem(new Object[] { power[i].getDesc(), power[i].getStatus(),
                        power[i].getValue() }, i);
            }

            // ssd
            ProV1WsdSsd[] ssd = proV1Wsd.getSsd();
            for (int i = 0; i < ssd.length; i++) {
                // value needs at least seven elements, which map in order to the seven SSD
                // columns.
                long[] value = ssd[i].getValue();
                ssdTable.addItem(new Object[] { value[0], value[1], value[2], value[3],
                        value[4], value[5], value[6] }, i);
            }

            // hours
            hoursLabel.setValue(Long.toString(proV1Wsd.getHours()));
        }
        else {
            // Only the null snapshot case is handled here; a failed bean lookup or fetch that
            // throws is not caught in this method.
            logger.warn(LogMarkerId.USER_OUTPUT,
                    "[init] Failed to get ProV1WorkflowStationData");
            Notification.show(StrResource.getResourceStr("DIAGNOSIS_ERR_GET_STATUS"),
                    Notification.Type.ERROR_MESSAGE);
        }

        // Setting each page length to the table's row count shows every row, and the count tracks
        // reloads. For example, five temperature readings give a page length of 5, and a failed
        // fetch gives 0.
        tmpTable.setPageLength(tmpTable.size());
        fanTable.setPageLength(fanTable.size());
        powerTable.setPageLength(powerTable.size());
        ssdTable.setPageLength(ssdTable.size());
    }
}
