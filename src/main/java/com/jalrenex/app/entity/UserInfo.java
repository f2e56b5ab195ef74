package com.jalrenex.app.entity;

import java.io.Serializable;

/**
 * The signed-in staff member as login_App returns it.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String company_abbrev;
	private String staffId;
	private String staffName;
	private String ouid;
	private String dept_name;

	public void setCompany_abbrev(String company_abbrev) {
		this.company_abbrev = company_abbrev;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public void setOuid(String ouid) {
		this.ouid = ouid;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}
}
