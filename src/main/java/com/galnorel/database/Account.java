package com.galnorel.database;

/**
 * One row of account_table (CustDBHelper). String fields start empty: callers decode them
 * without a null check.
 */
public class Account {
	private int userId = -1;
	private String userName = "";
	private String password = "";
	private String imsi = "";
	private String msisdn = "";
	private String contact = "";
	private int autoLogin = 0;
	private int savePassword = 0;
	private String realName = "";
	private String sex = "";
	private int age = 0;
	private String star = "";
	private String job = "";
	private String company = "";
	private String email = "";
	private int useFlag = 0;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImsi() {
		return imsi;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContact() {
		return contact;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public void setSavePassword(int savePassword) {
		this.savePassword = savePassword;
	}

	public int getSavePassword() {
		return savePassword;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getRealName() {
		return realName;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getAge() {
		return age;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getStar() {
		return star;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getJob() {
		return job;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setEmial(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setUseFlag(int useFlag) {
		this.useFlag = useFlag;
	}

	public int getUseFlag() {
		return useFlag;
	}
}
