/*
 * Holds one permission string, starting as ""; null is ignored, so it never becomes null.
 */
package com.sollavo.mobile_manager.model.payload;

public class Permission {
	private String permission = "";

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		if (permission != null)
			this.permission = permission;
	}	
}
