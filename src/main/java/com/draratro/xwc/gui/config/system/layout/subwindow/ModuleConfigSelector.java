package com.draratro.xwc.gui.config.system.layout.subwindow;

import com.draratro.xwc.common.log.CustomLogger;
import com.draratro.xwc.common.log.LogMarkerId;
import com.draratro.xwc.config.common.UnitDataModel;
import com.draratro.xwc.config.system.ModuleConfigManager;
import com.draratro.xwc.config.system.model.Module;
import com.draratro.xwc.gui.common.SpringContextHelper;
import com.draratro.xwc.gui.config.system.service.SystemConfigServices;
import com.vaadin.server.VaadinServlet;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines an actual logic of module configuration.
 *
 */
public class ModuleConfigSelector {
    /** Logger instance. */
    protected static CustomLogger logger = new CustomLogger(ModuleConfigSelector.class);

    /**
     * The selector owns the module state. The layouts read it through the getters and redraw via
     * initLayouts after every change. configuredModules has 14 slots, and null marks an empty one.
     */
    private Module[] configuredModules;
    private List<Module> freeModuleList;

    private ConfiguredModulesLayout configuredModulesLayout;
    private FreeModuleLayout freeModuleLayout;

    /**
     * These hold a snapshot taken by storeModuleData for restoreModuleData.
     */
    private Module[] storedConfiguredModules;
    private List<Module> storedFreeModuleList;

    /**
     * Initialize layouts.
     */
    public void initLayouts() {
        configuredModulesLayout.init();
        freeModuleLayout.init();
    }

    /**
     * Initialize this selector.
     *
     * @param configuredModules
     *                             Configured modules
     * @param freeModuleList
     *                             Free modules
     * @param configuredModulesLayout
     *                             See {@link ConfiguredModulesLayout}
     * @param freeModuleLayout
     *                             See {@link FreeModuleLayout}
     */
    public void init(Module[] configuredModules, List<Module> freeModuleList,
            ConfiguredModulesLayout configuredModulesLayout,
            FreeModuleLayout freeModuleLayout) {
        logger.info(LogMarkerId.USER_OUTPUT, "[init] init layout");
        // The array and list are kept by reference, so every change made here also shows in the
        // caller's objects.
        this.configuredModules = configuredModules;
        this.freeModuleList = freeModuleList;
        this.configuredModulesLayout = configuredModulesLayout;
        this.freeModuleLayout = freeModuleLayout;
        // Both layouts must be assigned before this call, since initLayouts uses each of them.
        initLayouts();
    }

    /**
     * Returns configured modules.
     *
     * @return
     *         Configured modules
     */
    public Module[] getConfiguredModules() {
        return configuredModules;
    }

    /**
     * Returns free modules.
     *
     * @return
     *         Free modules
     */
    public List<Module> getFreeModuleList() {
        return freeModuleList;
    }

    /**
     * Swap configured modules.
     *
     * @param sourceIndex
     *                     index of source module in configured module list
     * @param destIndex
     *                     index of dest module in configured module list
     */
    public void swapConfiguredModules(int sourceIndex, int destIndex) {
        // Swapping with an empty slot moves the module and leaves the source slot empty. Equal
        // indexes change nothing.
        Module tmp = configuredModules[destIndex];
        configuredModules[destIndex] = configuredModules[sourceIndex];
        configuredModules[sourceIndex] = tmp;
        initLayouts();
    }

    /**
     * Configure module.
     *
     * @param configuredIndex
     *                         index of module in configured module list.
     * @param freeIndex
     *                         index of module in free module list.
     */
    public void configureModule(int configuredIndex, int freeIndex) {
        // A displaced module goes to the end of the free list, and later free indexes shift down.
        // Example: free [A,B,C] with X in the slot, freeIndex 1, gives the slot B and free
        // [A,C,X].
        Module tmp = configuredModules[configuredIndex];
        configuredModules[configuredIndex] = freeModuleList.get(freeIndex);
        freeModuleList.remove(freeIndex);
        if (tmp != null) {
            freeModuleList.add(tmp);
        }
        initLayouts();
    }

    /**
     * Release modules.
     *
     * @param configuredIndex
     *                         index of module in configured module list.
     */
    public void releaseConfiguredModule(int configuredIndex) {
        // Releasing an empty slot changes no data but still redraws.
        if (configuredModules[configuredIndex] != null) {
            freeModuleList.add(configuredModules[configuredIndex]);
            configuredModules[configuredIndex] = null;
        }
        initLayouts();
    }

    /**
     * Store current configured and free modules.
     */
    public void storeModuleData() {
        // The snapshot copies entries into new containers, so later edits to the live ones leave
        // it unchanged. The Module objects themselves are shared.
        storedConfiguredModules = new Module[UnitDataModel.NUM_PANEL_MODULE];
        storedFreeModuleList = new ArrayList<>();
        for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; i++) {
            storedConfiguredModules[i] = this.configuredModules[i];
        }
        for (Module m : freeModuleList) {
            storedFreeModuleList.add(m);
        }
    }

    /**
     * Restore modules.
     *
     */
    public void restoreModuleData() {
        // storeModuleData must have run first. Values are written back into the existing array and
        // list, so held references stay valid. Call initLayouts afterwards to show the restored
        // state.
        for (int i = 0; i < UnitDataModel.NUM_PANEL_MODULE; i++) {
            configuredModules[i] = storedConfiguredModules[i];
        }
        freeModuleList.clear();
        for (Module m : storedFreeModuleList) {
            freeModuleList.add(m);
        }
    }

    /**
     * Turn off modules.
     *
     * @return
     *         true : success, false : fail
     */
    public boolean turnOffModules() {
        // The service is looked up on every call through the current Vaadin servlet, so this needs
        // to run inside a request.
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        SystemConfigServices systemConfigServices = (SystemConfigServices)helper.getBean("systemConfigServices");
        ModuleConfigManager moduleConfigManager = systemConfigServices.getModuleConfigManager();
        // One call covers every known module, free and configured; empty slots are skipped.
        List<String> macList = new ArrayList<>();
        for (Module m : freeModuleList) {
            macList.add(m.getMacAddress());
        }
        for (Module m : configuredModules) {
            if (m == null) continue;
            macList.add(m.getMacAddress());
        }
        if (!moduleConfigManager.turnOffLightOfModules(macList)) {
            logger.warn(LogMarkerId.USER_OUTPUT, "[turnOffModules] Failed to turn off moodules");
            return false;
        }

        return true;
    }

    /**
     * Blink free module.
     *
     * @param index
     *                 index in free module list
     * @return
     *                 true : success, false : fail
     */
    public boolean blinkFreeModule(int index) {
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        SystemConfigServices systemConfigServices = (SystemConfigServices)helper.getBean("systemConfigServices");
        ModuleConfigManager moduleConfigManager = systemConfigServices.getModuleConfigManager();
        return moduleConfigManager.blinkModule(freeModuleList.get(index).getMacAddress());
    }

    /**
     * Blink configured module.
     *
     * @param index
     *                 index in configured module list
     * @return
     *                 true : success. false : fail
     */
    public boolean blinkConfiguredModule(int index) {
        SpringContextHelper helper = new SpringContextHelper(VaadinServlet.getCurrent().getServletContext());
        SystemConfigServices systemConfigServices = (SystemConfigServices)helper.getBean("systemConfigServices");
        ModuleConfigManager moduleConfigManager = systemConfigServices.getModuleConfigManager();
        // For an empty slot there is nothing to blink, and the method reports success.
        if (configuredModules[index] != null) {
            return moduleConfigManager.blinkModule(configuredModules[index].getMacAddress());
        }
        return true;
    }
}
