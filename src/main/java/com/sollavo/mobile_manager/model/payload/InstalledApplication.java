/*
 * Describes one installed app through size, version and target numbers, path, name and date
 * strings, and a raw permissions list. It does not extend PayloadContent, so it cannot be set on a
 * Payload directly. Its string setters ignore null, so those getters return at least "".
 */
package com.sollavo.mobile_manager.model.payload;

import java.util.ArrayList;
import java.util.List;

public class InstalledApplication {
	
	/**
	 * Sizes are ints, 0 until set, with no unit conversion here.
	 */
	private int CacheSize;
	private int CodeSize;
	private int DataSize;
	
	/**
	 * Permissions starts null, so getPermissions returns null until setPermissions runs.
	 */
	@SuppressWarnings("rawtypes")
	private List Permissions;
	
	private int TargetLevel;
	
	private String DataPath = "";
		
	private int VersionCode;
	
	private String InstallDate = "";

	private String Name = "";
	
	private String PackageName = "";
	
	private String UpdateDate = "";
	private String VersionName = "";
	
	public int getCacheSize() {
		return CacheSize;
	}
	
	public int getCodeSize() {
		return CodeSize;
	}
	
	public String getDataPath() {
		return DataPath;
	}

	public int getDataSize() {
		return DataSize;
	}

	public String getInstallDate() {
		return InstallDate;
	}
	
	public String getName() {
		return Name;
	}

	public String getPackageName() {
		return PackageName;
	}

	@SuppressWarnings("rawtypes")
	public List getPermissions() {
		return Permissions;
	}

	public int getTargetLevel() {
		return TargetLevel;
	}
	
	public String getUpdateDate() {
		return UpdateDate;
	}
	
	public int getVersionCode() {
		return VersionCode;
	}
	
	public String getVersionName() {
		return VersionName;
	}

	public void setCacheSize(int cacheSize) {
		this.CacheSize = cacheSize;
	}
	
	public void setCodeSize(int codeSize) {
		this.CodeSize = codeSize;
	}
	
	public void setDataPath(String dataPath) {
		if (dataPath != null)
			this.DataPath = dataPath;
	}

	public void setDataSize(int dataSize) {
		this.DataSize = dataSize;
	}

	public void setInstallDate(String installDate) {
		if (installDate != null)
			this.InstallDate = installDate;
	}
	
	public void setName(String name) {
		if (name != null)
			this.Name = name;
	}

	public void setPackageName(String packageName) {
		if (packageName != null)
			this.PackageName = packageName;
	}
	
	// An empty list is replaced by a list holding one empty Permission
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setPermissions(List permissions) {
		// A null argument throws NullPointerException at isEmpty. A non-empty list is stored as
		// the same instance, so later changes the caller makes show through getPermissions.
		if (!permissions.isEmpty())
			this.Permissions = permissions;
		else {
			// The placeholder is a Permission whose text is "", so passing an empty list makes
			// getPermissions return a list of size 1.
			this.Permissions = new ArrayList();
			this.Permissions.add(new Permission());
		}
	}
	
	public void setTargetLevel(int targetLevel) {
		this.TargetLevel = targetLevel;
	}
	
	public void setUpdateDate(String updateDate) {
		if (updateDate != null)
			this.UpdateDate = updateDate;
	}

	public void setVersionCode(int versionCode) {
		this.VersionCode = versionCode;
	}
	
	public void setVersionName(String versionName) {
		if (versionName != null) 
			this.VersionName = versionName;
	}
}
