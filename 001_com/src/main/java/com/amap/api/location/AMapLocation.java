package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

/**
 * A location fix with the place it falls in (province, city, district, street) and the error of
 * the attempt: error code 0 means a valid fix. City code and area code are also kept in the
 * extras, under "citycode" and "adcode", for readers of a plain Location.
 */
public class AMapLocation extends Location {
	/**
	 * Place fields start empty rather than null, so the getters return null only after a setter is
	 * given null.
	 */
	private String province = "";
	private String city = "";
	private String district = "";
	private String street = "";
	private String cityCode = "";
	private String adCode = "";
	/**
	 * Starts with the no-argument exception, the same one the success paths pass, so a new fix
	 * carries no error.
	 */
	private AMapLocException aMapException = new AMapLocException();

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
		putExtra("citycode", cityCode);
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
		putExtra("adcode", adCode);
	}

	public AMapLocException getAMapException() {
		return aMapException;
	}

	public void setAMapException(AMapLocException exception) {
		// Null is replaced by the no-argument exception, so getAMapException never returns null.
		this.aMapException = (null == exception) ? new AMapLocException() : exception;
	}

	private void putExtra(String key, String value) {
		// A plain Location may have no extras yet: a new Bundle is made and set back either way.
		Bundle extras = getExtras();
		if (null == extras) {
			extras = new Bundle();
		}
		extras.putString(key, value);
		setExtras(extras);
	}
}
