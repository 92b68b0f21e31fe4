/*
 * Supplies the base URL, success-status marker and image URL to implementers.
 */
package com.bririvo.net;

/**
 * 网络接口配置
 *
 */
public interface NetWorkCfg {
	/**
	 * 应用接口的基路径
	 */
	public	String baseUrl();
	/**
	 * 用于标识成功的状态
	 */
	public	String sucStatus();
	
	
	public  String imageUrl();
	
	
}
