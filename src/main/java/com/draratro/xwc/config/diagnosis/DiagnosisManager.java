/*
 * Supplies ProV1 workflow station data parsed from its binary source.
 */
package com.draratro.xwc.config.diagnosis;

import com.draratro.xwc.config.diagnosis.model.ProV1WorkflowStationData;

public interface DiagnosisManager {

	public ProV1WorkflowStationData getProV1WorkflowStationData();

}
