/*
 * Spring Data JPA repository giving CRUD access to Module rows keyed by their MAC-address string.
 */
package com.draratro.xwc.config.system.dao;

import com.draratro.xwc.config.system.model.Module;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ModuleDao extends JpaRepository<Module, String> {

}
