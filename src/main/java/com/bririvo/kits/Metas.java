/*
 * Holds settings read from manifest meta-data. When a class name is set, netCfgClass()
 * instantiates it by reflection once and caches it, and the API URL, image URL and success status
 * then come from that NetWorkCfg instead of the stored fields.
 */
package com.bririvo.kits;

import com.bririvo.net.NetWorkCfg;

public class Metas {
	private String apiUrl;
	private String imageUrl;
	private String appKey;
	private boolean debugModel = false;
	private String updateUrl;
	private String netCfgClass;
	private NetWorkCfg netWorkCfg;

	public void setNetCfgClass(String netCfgClass) {
		this.netCfgClass = netCfgClass;
	}

	public Metas() {
		super();
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public boolean isDebugModel() {
		return debugModel;
	}

	public void setDebugModel(boolean debugModel) {
		this.debugModel = debugModel;
	}

	public NetWorkCfg netCfgClass() {
		if (netCfgClass != null) {
			if (netWorkCfg != null) {
				return netWorkCfg;
			}
			try {
				// Needs a no-argument constructor; a failure is printed and null is returned, and
				// the load is tried again on the next call.
				Object cfginstance = Class.forName(this.netCfgClass).newInstance();
				if (cfginstance instanceof NetWorkCfg) {
					netWorkCfg = (NetWorkCfg) cfginstance;
					return netWorkCfg;
				}
				// A class that is not a NetWorkCfg clears the name, so later calls return null and
				// the stored fields are used.
				netCfgClass = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return netWorkCfg;
		}
		return null;
	}

	public String getApiUrl() {
		return netCfgClass() != null ? netCfgClass().baseUrl() : this.apiUrl;
	}

	public void setApiUrl(String baseUrl) {
		this.apiUrl = baseUrl;
	}

	public String getImageUrl() {
		return netCfgClass() != null ? netCfgClass().imageUrl() : this.imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getSuccStatusCode() {
		if (netCfgClass() != null) {
			String s = netCfgClass().sucStatus();
			if (s != null && s.length() > 0) {
				return s;
			}
		}
		return "200";
	}

}
