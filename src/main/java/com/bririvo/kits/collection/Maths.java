package com.bririvo.kits.collection;

/**
 * 数字 工具类
 *
 */
public class Maths {
	
	
	   /**
	     * @param o 源数据
	     * @return 是否是数字  true是 false 否
	     */
		public static boolean isNum(Object o){
			
			if(o==null)
				return false;
		  try{
			  // Only whole numbers that fit in a long pass, so "1.5" or an over-long digit string
			  // count as not a number.
			  Long.parseLong(o.toString());
		  }catch(Exception ex){
			  
			  return false;
		  }
		   
		  return true;
		}


		public static int getInt(Object o ){
			
			// Throws on null or on text that is not an int, so check with isNum first when unsure.
			return Integer.parseInt(o.toString());
		}
		
		
}
