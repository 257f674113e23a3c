package com.mitanor.common;

public class ConfirmMessage {

	private long confirm_id;
	private String confirm_number;
	private String area_code = "";
	private String phone_number;
	private String vendors;
	private String message;
	private String created_date;
	private String expired_date;
	private long created_by;
	private String sms_id;
	private String result_code;
	private int type_id=0;
	
	private int app_id=0;
	private int app_type_id=0;
	private String app_name=null;
	private String app_type_name=null;
	
	private long customer_id;
	private long request_id;
	private String environment_id;
	
	public ConfirmMessage() {
		this.environment_id = "";
	}
	public ConfirmMessage(String value) {
		this.environment_id = value;
	}
	/**
	 * @return the confirm_id
	 */
	public long getConfirmId() {
		return confirm_id;
	}

	/**
	 * @param _confirm_id
	 *            the confirm_id to set
	 */
	public void setConfirmId(long _confirm_id) {
		this.confirm_id = _confirm_id;
	}

	/**
	 * @return the confirm_number
	 */
	public String getConfirmNumber() {
		return confirm_number;
	}

	/**
	 * @param _confirm_number
	 *            the confirm_number to set
	 */
	public void setConfirmNumber(String _confirm_number) {
		this.confirm_number = _confirm_number;
	}

	public String getAreaCode() {
		return area_code;
	}

	public void setAreaCode(String value) {
		this.area_code = value;
	}

	/**
	 * @return the phone number
	 */
	public String getPhoneNumber() {
		return this.phone_number;
	}

	/**
	 * @param _phone_number
	 *            the phone number to set
	 */
	public void setPhoneNumber(String _phone_number) {
		this.phone_number = _phone_number;
	}

	/**
	 * @return the vendors
	 */
	public String getVendors() {
		return this.vendors;
	}

	/**
	 * @param _vendors
	 *            the vendors to set
	 */
	public void setVendors(String _vendors) {
		this.vendors = _vendors;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * @param _message
	 *            the message to set
	 */
	public void setMessage(String _message) {
		this.message = _message;
	}

	/**
	 * @return the created Date
	 */
	public String getCreatedDate() {
		return this.created_date;
	}

	/**
	 * @param _created_date
	 *            the created date to set
	 */
	public void setCreatedDate(String _created_date) {
		this.created_date = _created_date;
	}

	/**
	 * @return the expired Date
	 */
	public String getExpiredDate() {
		return this.expired_date;
	}

	/**
	 * @param _expired_date
	 *            the expired date to set
	 */
	public void setExpiredDate(String _expired_date) {
		this.expired_date = _expired_date;
	}

	/**
	 * @return the creator id
	 */
	public long getCreatedBy() {
		return this.created_by;
	}

	/**
	 * @param _created_by
	 *            the creator id to set
	 */
	public void setCreatedBy(long _created_by) {
		this.created_by = _created_by;
	}

	/**
	 * @return the sms_id
	 */
	public String getSmsId() {
		return this.sms_id;
	}

	/**
	 * @param sms_id
	 *            the sms_id to set
	 */
	public void setSmsId(String sms_id) {
		this.sms_id = sms_id;
	}

	/**
	 * @return the result_code
	 */
	public String getResultCode() {
		return this.result_code;
	}

	/**
	 * @param result_code
	 *            the result_code to set
	 */
	public void setResultCode(String result_code) {
		this.result_code = result_code;
	}

	/**
	 * @return the type_id
	 */
	public int getTypeId() {
		return this.type_id;
	}
	
	/**
	 * @param type_id
	 *            the type_id to set
	 */
	public void setTypeId(int type_id) {
		this.type_id = type_id;
	}
	
	public int getAppTypeId() {
		return app_type_id;
	}
	
	public void setAppTypeId(int _value) {
		this.app_type_id = _value;
	}
	
	public int getAppId() {
		return app_id;
	}
	public void setAppId(int _value) {
		this.app_id = _value;
	}
	
	public String getAppTypeName() {
		return app_type_name;
	}
	public void setAppTypeName(String _value) {
		this.app_type_name = _value;
	}
	public String getAppName() {
		return app_name;
	}
	public void setAppName(String _value) {
		this.app_name = _value;
	}
	public long getCustomerId() {
		return this.customer_id;
	}
	public void setCustomerId(long value) {
		this.customer_id = value;
	}
	public long getRequestId() {
		return this.request_id;
	}
	public void setRequestId(long value) {
		this.request_id = value;
	}

	public String getEnvironmentId() {
		return environment_id;
	}
	public void setEnvironmentId(String value) {
		this.environment_id = value;
	}
	
}
