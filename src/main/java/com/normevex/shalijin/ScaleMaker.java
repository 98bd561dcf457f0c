/*
 * Converts between byte arrays and uppercase hexadecimal text, two digits per byte, with
 * charToByte mapping one hex digit back to its value.
 */
package com.normevex.shalijin;

import android.annotation.SuppressLint;

public class ScaleMaker { 
	 //byte数组转换为16进制string   
							  //注意参数  length代表  需要转换的长度
				    @SuppressLint("DefaultLocale")
				    public static String bytesToHexString(byte[] buffer, int length) {  
						             // Builds hex for buffer[0..length-1], so length must not
						             // exceed buffer.length. Each byte is masked with 0xFF so
						             // negative values still print as two digits, e.g. {0x0A,
						             // (byte)0xFF} with length 2 gives 0AFF. Digits are gathered
						             // in 16-byte chunks and appended without separators, so the
						             // result equals plain concatenation.
						             String temp = "", rightResult = "",rightStringtmp="";  
						             for (int i = 0; i < length; i++) {                 
								                     if ((buffer[i] & 0xFF) < 16)                           //不足两位时补0
									                             temp="0"+Integer.toHexString(buffer[i] & 0xFF);
								                     else 
									 	 temp=Integer.toHexString(buffer[i] & 0xFF);                  
									                  		if((i)%16==0&&rightStringtmp!="") 
											                  		{  
												                  			rightResult =rightResult+ rightStringtmp; 
							     									  			rightStringtmp="";   
				     												} 
							      
							      										rightStringtmp=rightStringtmp+temp.toUpperCase();  
	                     		} /*一个一个叠加*/
	             						     if(rightStringtmp!=""){ 
										              rightResult =rightResult+ rightStringtmp; 
										      		  }
									        return rightResult;  

				    }  
				  //16进制  string 转换为byte数组  无转义字符    
	    
				    @SuppressLint("DefaultLocale")
				    public static byte[] hexStringToBytes(String hexstr) {  
							    if (hexstr == null || hexstr.equals("")) {  
				    return null;  
							    }  
							    hexstr = hexstr.toUpperCase();  
							    // An odd trailing character is dropped: abc gives one byte, 0xAB.
							    int len = hexstr.length() / 2;  
							    char[] dchar = hexstr.toCharArray();
							    byte[] ret = new byte[len];  
							    for (int i = 0; i < len; i++) {  
										        int pos = i * 2;  
										        ret[i] = (byte) (charToByte(dchar[pos]) << 4 | charToByte(dchar[pos + 1]));  
							    }  
							    return ret;  
				    } 
				
				    
						  private static byte charToByte(char cha) {  
	     							   // Expects an uppercase digit; anything outside 0-9 and A-F
	     							   // yields -1.
	     							   return (byte) "0123456789ABCDEF".indexOf(cha);
								   }
				
}
