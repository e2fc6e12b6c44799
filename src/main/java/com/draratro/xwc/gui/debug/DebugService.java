/*
 * Spring service that exposes the autowired module DAO and the container-injected JPA
 * EntityManager through getters, so Vaadin components can fetch them by the default bean name
 * debugService.
 */
package com.draratro.xwc.gui.debug;

import com.draratro.xwc.config.system.dao.ModuleDao;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DebugService{
	@Autowired
	ModuleDao dao;
	
	@PersistenceContext
	EntityManager em;
	
	public ModuleDao getModuleDao(){
		return dao;
	}
	
	public EntityManager getEntityManager(){
		return em;
	}
	
	
}
