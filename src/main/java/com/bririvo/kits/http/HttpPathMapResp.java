/*
 * Callback that receives a request's reply text on success or failure.
 */
package com.bririvo.kits.http;

public interface HttpPathMapResp {

	
	public void success(String result);
	
	public void fail(String fail);
}
