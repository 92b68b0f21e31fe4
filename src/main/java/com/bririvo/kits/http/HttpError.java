/*
 * Builds error objects that carry a status code, a message text and a response text. Messages are
 * looked up by code in a JSON table, which is loaded from the class's resources on first use. The
 * request code serializes these objects to JSON text and passes that text to failure callbacks.
 */
package com.bririvo.kits.http;

import com.bririvo.kits.Apps;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.nutz.json.Json;
import org.nutz.lang.Streams;

public class HttpError {

	
	
	/**
	 * Code-to-message table, empty until the first lookup fills it and then kept for the life of
	 * the class.
	 */
	private static Map<String,String> ERROR_MAPS = new HashMap<String,String>();
	private String response = "";
	private String message;
	private  String status;
	
	
	public HttpError(){
		

		
	}
	
	public HttpError(String message, String status, String response) {
		
		this.message = message;
		this.status = status;
		this.response = response;
	}

	
	public String getMessage() {
		return message;
	}
	
	public String getResponse() {
		return response;
	}
	
	public void setResponse(String response) {
		this.response = response;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	public static HttpError error(String code){
		return error(code,"");
	}
	
	/**
	 * 根据代码编写http错误
	 * 
	 * @param code
	 * @return
	 */

	public static HttpError error(String code,String response) {
		
		
		
		// Loaded lazily on first use; if the parsed table comes out empty, it is read again on the
		// next call.
		if(ERROR_MAPS.isEmpty()){
	    	  
	    	  InputStream input = new HttpError().getClass().getResourceAsStream("httperror.js");
	    	  
	    	  byte[] allconfig = Streams.readBytesAndClose(input);
	    	  
	    	  ERROR_MAPS = Json.fromJsonAsMap(String.class,new String(allconfig));
	      }
		String resone = ERROR_MAPS.get(code);
		
		// An unknown code falls back to the message stored under key "0".
		if(resone == null)
			 resone = ERROR_MAPS.get("0");
	      
	    return error(code, resone, response);
	}

	/**
	 * 获取错误对象
	 * @param code
	 * @param msg
	 * @param response
	 * @return
	 */
	public static HttpError error(String code,String msg, String response) {
		
		HttpError error = new HttpError();
		error.setStatus(code);
		error.setMessage(msg);
		error.setResponse(response);
		return error;
	}
	
	public static HttpError error(String code,Exception  e){
		return error(code,e,e.getMessage());
	}
	

    /**
     * 处理网络链接异常
     * @param code
     * @param e
     * @param resp
     * @return
     */
    public static HttpError error(String code,Exception  e,String resp){
    	 if(Apps.isDebug()){  e.printStackTrace(); }
		 HttpError err =error(code);
		 // The looked-up message is used as a format pattern, with the fixed network-busy text
		 // filling its %s. The response is then set to the exception's message.
		 err.setMessage(String.format(err.getMessage(), "网络繁忙，稍后再试"));
		 err.setResponse(e.getMessage());
		return err;
	}
	

	/**
	 * Serialized with Nutz Json, so the output holds message, status and response fields, with the
	 * code under status rather than a code key.
	 */
	public String toString() {
		return Json.toJson(this);
	}
}
