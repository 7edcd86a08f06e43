/*
 * Plain holder with a getter and setter for each field; nothing is computed, converted or checked,
 * and an unset int reads 0, which looks the same as a value of 0.
 */
package com.ixralin.bean;

/**
 * Weather for a place, filled by SDKFunctions.parseWeather.
 */
public class WeatherBean {

	/**
	 * t and h are ints, so a fractional value cannot be held; each setter takes whatever int it is
	 * given.
	 */
	private int t;
	private int h;
	/**
	 * weather, weatherD and weatherN are three independent strings; setting one never changes
	 * another.
	 */
	private String weather;
	/**
	 * wp and wd are strings, unlike the int fields beside them.
	 */
	private String wp;
	private String wd;
	/**
	 * dt and nt are ints with plain accessors.
	 */
	private int dt;
	private int nt;
	/**
	 * warnType and warnLevel are both strings, so any level text is kept as given.
	 */
	private String warnType;
	private String warnLevel;
	private String weatherD;
	private String weatherN;
	/**
	 * An int rather than a boolean, so any value that is set is returned unchanged.
	 */
	private int isDay;
	/**
	 * pm25, pm10, co, co2, o3 and no2 are all ints, so a fractional reading must be rounded or cut
	 * before it can be set.
	 */
	private int pm25;
	private int pm10;
	private int co;
	private int co2;
	private int o3;
	private int no2;
	/**
	 * A plain string with no calendar logic here.
	 */
	private String lunar;
	/**
	 * Each Lv field pairs with a Desc field by name, but the pairs are stored independently and
	 * nothing keeps them in step.
	 */
	private String dressLv;
	private String dressDesc;
	private String sportLv;
	private String sportDesc;
	private String uvLv;
	private String uvDesc;
	private String coldLv;
	private String coldDesc;
	/**
	 * privce, city and district are separate strings; the accessors getPrivce and setPrivce follow
	 * the field's spelling.
	 */
	private String privce;
	private String city;
	private String district;
	/**
	 * ts is a string; nothing here parses or compares it.
	 */
	private String ts;

	public int getT() {
		return t;
	}

	public void setT(int t) {
		this.t = t;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWp() {
		return wp;
	}

	public void setWp(String wp) {
		this.wp = wp;
	}

	public String getWd() {
		return wd;
	}

	public void setWd(String wd) {
		this.wd = wd;
	}

	public int getDt() {
		return dt;
	}

	public void setDt(int dt) {
		this.dt = dt;
	}

	public int getNt() {
		return nt;
	}

	public void setNt(int nt) {
		this.nt = nt;
	}

	public String getWarnType() {
		return warnType;
	}

	public void setWarnType(String warnType) {
		this.warnType = warnType;
	}

	public String getWarnLevel() {
		return warnLevel;
	}

	public void setWarnLevel(String warnLevel) {
		this.warnLevel = warnLevel;
	}

	public String getWeatherD() {
		return weatherD;
	}

	public void setWeatherD(String weatherD) {
		this.weatherD = weatherD;
	}

	public String getWeatherN() {
		return weatherN;
	}

	public void setWeatherN(String weatherN) {
		this.weatherN = weatherN;
	}

	public int getIsDay() {
		return isDay;
	}

	public void setIsDay(int isDay) {
		this.isDay = isDay;
	}

	public int getPm25() {
		return pm25;
	}

	public void setPm25(int pm25) {
		this.pm25 = pm25;
	}

	public int getPm10() {
		return pm10;
	}

	public void setPm10(int pm10) {
		this.pm10 = pm10;
	}

	public int getCo() {
		return co;
	}

	public void setCo(int co) {
		this.co = co;
	}

	public int getCo2() {
		return co2;
	}

	public void setCo2(int co2) {
		this.co2 = co2;
	}

	public int getO3() {
		return o3;
	}

	public void setO3(int o3) {
		this.o3 = o3;
	}

	public int getNo2() {
		return no2;
	}

	public void setNo2(int no2) {
		this.no2 = no2;
	}

	public String getLunar() {
		return lunar;
	}

	public void setLunar(String lunar) {
		this.lunar = lunar;
	}

	public String getDressLv() {
		return dressLv;
	}

	public void setDressLv(String dressLv) {
		this.dressLv = dressLv;
	}

	public String getDressDesc() {
		return dressDesc;
	}

	public void setDressDesc(String dressDesc) {
		this.dressDesc = dressDesc;
	}

	public String getSportLv() {
		return sportLv;
	}

	public void setSportLv(String sportLv) {
		this.sportLv = sportLv;
	}

	public String getSportDesc() {
		return sportDesc;
	}

	public void setSportDesc(String sportDesc) {
		this.sportDesc = sportDesc;
	}

	public String getUvLv() {
		return uvLv;
	}

	public void setUvLv(String uvLv) {
		this.uvLv = uvLv;
	}

	public String getUvDesc() {
		return uvDesc;
	}

	public void setUvDesc(String uvDesc) {
		this.uvDesc = uvDesc;
	}

	public String getColdLv() {
		return coldLv;
	}

	public void setColdLv(String coldLv) {
		this.coldLv = coldLv;
	}

	public String getColdDesc() {
		return coldDesc;
	}

	public void setColdDesc(String coldDesc) {
		this.coldDesc = coldDesc;
	}

	public String getPrivce() {
		return privce;
	}

	public void setPrivce(String privce) {
		this.privce = privce;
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

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}
}
