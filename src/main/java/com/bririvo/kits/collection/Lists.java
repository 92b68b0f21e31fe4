/*
 * Static helpers that create an empty ArrayList and test whether an object is a List.
 */
package com.bririvo.kits.collection;

import java.util.ArrayList;
import java.util.List;

public class Lists<E>{
	 
	 
	 public static <E> ArrayList<E> aryList(){
		 
		 return new ArrayList<E>();
	 }
	
	 
	 public static boolean isList(Object o){
		 
		 return o instanceof List;
	 }
	
}
