/*
 * Callback that ignores both outcomes, for requests whose reply is not needed.
 */
package com.bririvo.kits.http;

public class DoNothing implements HttpPathMapResp {   
     
	
	 public static DoNothing one(){
		 
		 return new DoNothing();
	 }
	
	
	@Override
	public void success(String result) {

		
	}

	@Override
	public void fail(String fail) {

		
	}

}
