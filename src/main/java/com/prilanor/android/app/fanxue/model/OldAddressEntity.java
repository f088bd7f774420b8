/*
 * Editable delivery address whose setters record whether any field was changed. Each setter raises
 * isChanged only when the new value is non-empty and differs from the stored one, and then stores
 * the value either way. Clearing a field therefore never marks a change, and nothing here resets
 * the flag. hasEmptyItem reports whether any of the six fields is still empty.
 */
package com.prilanor.android.app.fanxue.model;

import android.text.TextUtils;

import java.io.Serializable;

public class OldAddressEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String provinceName;
	public String cityName;
	public String districtName;
	public String detailAddress;
	public String buyer;
	public String cellphone;
	/**
	 * Starts false and is only ever set to true, by the setters.
	 */
	public boolean isChanged;

	public void setProvinceName(String provinceName) {
		// Example: with provinceName stored as "A", setting "B" marks a change; setting "A" or ""
		// does not, yet "" still replaces the stored value.
		if (!TextUtils.isEmpty(provinceName) && !provinceName.equals(this.provinceName)) {
			this.isChanged = true;
		}
		this.provinceName = provinceName;
	}

	public void setCityName(String cityName) {
		if (!TextUtils.isEmpty(cityName) && !cityName.equals(this.cityName)) {
			this.isChanged = true;
		}
		this.cityName = cityName;
	}

	public void setDistrictName(String districtName) {
		if (!TextUtils.isEmpty(districtName) && !districtName.equals(this.districtName)) {
			this.isChanged = true;
		}
		this.districtName = districtName;
	}

	public void setDetailAddress(String detailAddress) {
		if (!TextUtils.isEmpty(detailAddress) && !detailAddress.equals(this.detailAddress)) {
			this.isChanged = true;
		}
		this.detailAddress = detailAddress;
	}

	public void setBuyer(String buyer) {
		if (!TextUtils.isEmpty(buyer) && !buyer.equals(this.buyer)) {
			this.isChanged = true;
		}
		this.buyer = buyer;
	}

	public void setCellphone(String cellphone) {
		if (!TextUtils.isEmpty(cellphone) && !cellphone.equals(this.cellphone)) {
			this.isChanged = true;
		}
		this.cellphone = cellphone;
	}

	public boolean hasEmptyItem() {
		// TextUtils.isEmpty treats null and the empty string alike, so a field that was never set
		// counts as empty.
		return TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(districtName)
				|| TextUtils.isEmpty(detailAddress) || TextUtils.isEmpty(buyer) || TextUtils.isEmpty(cellphone);
	}
}
