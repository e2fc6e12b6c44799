package com.draratro.xwc.config.system.model;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * findPanels returns device-14 rows on lines below 14 for one group, unit and SCS, newer than
 * :timeStamp. The available queries return newer device-14 rows that belong to another SCS or
 * group, or that sit in the given group and SCS but are not their line's current row;
 * findAvailableModules checks one unit, findAllAvailableModules units 1 to 4. The newest timestamp
 * and highest MAC per line are taken separately, so a row is dropped only when it holds both.
 * findAvailableModules skips same-group, same-SCS rows on other units.
 */
@NamedQueries({
	// Module
	@NamedQuery(
			name = "findByDeviceId",
			query = "select m from Module m where m.deviceId = :deviceId"),
	@NamedQuery(
			name = "findByMacAddress",
			query = "select m from Module m where m.macAddress = :macAddress"),
	@NamedQuery(
			name = "findByGidAndUid",
			query = "select m from Module m where m.groupId = :groupId and m.unitId = :unitId"),
	@NamedQuery(
			name = "findByGidAndDid",
			query = "select m from Module m where m.groupId = :groupId and m.deviceId = :deviceId"),
	@NamedQuery(
			name = "findPanels",
			query = "select m from Module m where m.groupId = :groupId and "
			+ "m.unitId = :unitId and "
			+ "m.deviceId = 14 and "
			+ "m.lineId < 14 and "
			+ "m.scsMac = :scsMac and "
			+ "m.timeStamp > :timeStamp"),
	@NamedQuery(
			name = "findAvailableModules",
			query = "select m from Module m where m.deviceId = 14 and "
			+ "m.timeStamp > :timeStamp and"
			+ "("
			+ "not m.scsMac = :scsMac"
			+ " or not m.groupId = :groupId"
			+ " or (m.groupId = :groupId"
				+ " and m.unitId = :unitId"
				+ " and m.scsMac = :scsMac"
				+ " and not (m.deviceId, m.lineId, m.timeStamp, m.macAddress) in"
				+ " (select m2.deviceId, m2.lineId, max(m2.timeStamp), max(m2.macAddress)"
					+ " from Module m2"
					+ " where m2.groupId = :groupId"
					+ " and m2.unitId = :unitId"
					+ " and m2.scsMac = :scsMac"
					+ " and m2.timeStamp > :timeStamp"
					+ " and m2.deviceId = 14"
					+ " and m2.lineId < 14"
					+ " group by m2.deviceId, m2.lineId)"
				+ ")"
			+ ")"),
	@NamedQuery(
			name = "findAllAvailableModules",
			query = "select m from Module m where m.deviceId = 14 and "
			+ "m.timeStamp > :timeStamp and"
			+ "("
			+ "not m.scsMac = :scsMac"
			+ " or not m.groupId = :groupId"
			+ " or (m.groupId = :groupId"
				+ " and m.scsMac = :scsMac"
				+ " and not (m.deviceId, m.unitId, m.lineId, m.timeStamp, m.macAddress) in"
				+ " (select m2.deviceId, m2.unitId, m2.lineId, max(m2.timeStamp), max(m2.macAddress)"
					+ " from Module m2"
					+ " where m2.groupId = :groupId"
					+ " and m2.unitId > 0"
					+ " and m2.unitId <= 4"
					+ " and m2.scsMac = :scsMac"
					+ " and m2.timeStamp > :timeStamp"
					+ " and m2.deviceId = 14"
					+ " and m2.lineId < 14"
					+ " group by m2.deviceId, m2.unitId, m2.lineId)"
				+ ")"
			+ ")"),

	@NamedQuery(
			name = "findConfiguredModules",
			query = "select m from Module m where m.groupId = :groupId and "
			+ "m.unitId = :unitId"
			+ " and (m.deviceId, m.lineId, m.timeStamp) in (select m2.deviceId, m2.lineId, max(m2.timeStamp)"
			+ " from Module m2"
			+ " where m2.groupId = :groupId"
			+ " and m2.unitId = :unitId"
			+ " and m2.deviceId = :deviceId"
			+ " and m2.timeStamp > :timeStamp"
			+ " group by m2.deviceId, m2.lineId)"),
	@NamedQuery(
			name = "findConfiguredMenuModules",
			query = "select m from Module m where m.groupId = :groupId and "
			+ "m.unitId = :unitId and "
			+ "m.scsMac = :scsMac"
			+ " and (m.deviceId, m.lineId, m.timeStamp) in (select m2.deviceId, m2.lineId, max(m2.timeStamp)"
			+ " from Module m2"
			+ " where m2.groupId = :groupId"
			+ " and m2.unitId = :unitId"
			+ " and deviceId = 1"
			+ " and m2.scsMac = :scsMac"
			+ " and m2.timeStamp > :timeStamp"
			+ " group by m2.deviceId, m2.lineId)"),
	@NamedQuery(
			name = "findConfiguredPanelModules",
			query = "select m from Module m where m.groupId = :groupId and "
			+ "m.unitId = :unitId and "
			+ "m.scsMac = :scsMac"
			+ " and (m.deviceId, m.lineId, m.timeStamp, m.macAddress) in (select m2.deviceId, m2.lineId, max(m2.timeStamp), max(m2.macAddress)"
				+ " from Module m2"
				+ " where m2.groupId = :groupId"
				+ " and m2.unitId = :unitId"
				+ " and deviceId = 14"
				+ " and m2.scsMac = :scsMac"
				+ " and m2.timeStamp > :timeStamp"
				+ " and m2.lineId < 14"
				+ " group by m2.deviceId, m2.lineId)"),

})
@Entity
@Table(name = "module")
public class Module implements Serializable {

	private static final long serialVersionUID = 3170839889359871589L;
	
	// Primary key; 17 characters fit a MAC written as six hex pairs with five separators.
	@Id
	@Column(length = 17)
	private String macAddress;
	
	// Marked nullable, but a primitive short always holds a value, so an unset id is written as 0.
	@Column(nullable = true)
	private short groupId;
	
	@Column(nullable = true)
	private short unitId;
	
	@Column(nullable = true)
	private short lineId;
	
	// The named queries filter on the fixed device ids 14 and 1, and on lines below 14 for device
	// 14.
	private short deviceId;
	
	@Column(nullable = true)
	private short function;
	
	@Column(nullable = true)
	private short runLevel;
	
	@Column(nullable = true, length = 17)
	private String scsMac;
	
	// Sized for a dotted IPv4 string, which is at most 15 characters.
	@Column(nullable = true, length = 15)
	private String scsIp4;

	// Holds the shifted form described at getTimeStamp; the named queries compare this column
	// directly, so a :timeStamp argument is matched against the stored value, not the getter's.
	@Temporal(value=TemporalType.TIMESTAMP)
	private Date timeStamp;
	
	@Column(nullable = true, length = 256)
	private String comment;
	
	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public short getGroupId() {
		return groupId;
	}

	public void setGroupId(short groupId) {
		this.groupId = groupId;
	}

	public short getUnitId() {
		return unitId;
	}

	public void setUnitId(short unitId) {
		this.unitId = unitId;
	}

	public short getLineId() {
		return lineId;
	}

	public void setLineId(short lineId) {
		this.lineId = lineId;
	}

	public short getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(short deviceId) {
		this.deviceId = deviceId;
	}

	public Date getTimeStamp() {
		// The column holds UTC wall-clock time, which is read as local time. Shifting by the
		// default zone's offset at that time, daylight saving included, gives the instant back.
		// With an offset of +01:00, a stored 10:00 comes back as 11:00 (3,600,000 ms added).
		if (timeStamp == null) return null;
		return new Date(timeStamp.getTime() + TimeZone.getDefault().getOffset(timeStamp.getTime()));
	}

	// Shifts back as getTimeStamp's inverse, so setTimeStamp(getTimeStamp()) keeps the stored time.
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = (timeStamp == null) ? null
				: new Date(timeStamp.getTime() - TimeZone.getDefault().getOffset(timeStamp.getTime()));
	}

	public short getFunction() {
		return function;
	}

	public void setFunction(short function) {
		this.function = function;
	}

	public short getRunLevel() {
		return runLevel;
	}

	public void setRunLevel(short runLevel) {
		this.runLevel = runLevel;
	}

	public String getScsMac() {
		return scsMac;
	}

	public void setScsMac(String scsMac) {
		this.scsMac = scsMac;
	}

	public String getScsIp4() {
		return scsIp4;
	}

	public void setScsIp4(String scsIp4) {
		this.scsIp4 = scsIp4;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
