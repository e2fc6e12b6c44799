/*
 * Spring service bean that receives a DiagnosisManager by autowiring and hands it out to UI code
 * outside Spring injection.
 */
package com.draratro.xwc.gui.config.diagnosis.service;

import com.draratro.xwc.config.diagnosis.DiagnosisManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DiagnosisServices {

	@Autowired(required=true)
	private DiagnosisManager diagnosisManager;


	public DiagnosisManager getDiagnosisManager(){
		return diagnosisManager;
	}
}
