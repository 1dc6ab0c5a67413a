/*
 * Gives the device a persistent payment identifier. A random UUID is stored once in a text file on
 * external storage, and each call returns that stored text passed through MD5Encrypt.getMD5. The
 * existence check creates the directory when it is missing, so the first call writes the file and
 * later calls read it back.
 */
package com.talrirel.mobilepaybygopay_wap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

public class GopayTools {
private String path = "/mnt/sdcard/com.talrirel.mobile/";
private String fileName = "uuid.txt";	
	
/**
 * 本地交易ID没有读取到时，生成唯一uuid对应本地缓存中的交易Id
 * @return
 */
public String getGopayIdentifierForPayment() {
   String mobileId = "";	
	try {
		mobileId = readMobileId();
	} catch (IOException e) {
		e.printStackTrace();
	}
	
	// Returns an empty string if readMobileId throws an IOException.
	return mobileId;
}

private String readMobileId() throws IOException {
	String mobileId = "";
	if(fileIsExists())
		 mobileId = MD5Encrypt.getMD5(readFileSdcardFile(path+fileName));
	 else  {
		mobileId = UUID.randomUUID().toString();
		writeMobileId(mobileId);
		mobileId = MD5Encrypt.getMD5(mobileId);
	}
	
	return mobileId;
}

private void writeMobileId(String mobileId) throws IOException {                                      
	 writeFileSdcardFile(path+fileName,mobileId);		
}

/**
 * SD卡根目录前缀，当前为空
 * @return
 */
private String getSDPath(){ 
       String sdpath="";
       return sdpath; 
}

/**
 * uuid文件是否存在，目录不存在时先创建目录
 * @return
 */
private boolean fileIsExists(){  
	   try{  
	           File f=new File(getSDPath()+path);  
	           // A missing directory is created and reported as no file, so the caller writes a
	           // new UUID into it.
	           if(!f.exists()){  
	        	   f.mkdirs();
	           }
	           else {
	        	   File f1=new File(getSDPath()+path+fileName);
	        	   if (f1.exists()) {
		        	return true;   
	        	   }  
	           }
		}catch(Exception e){  
	        	 return false;  
	        	 }  
	        	 return false;  
}
/**
 * 写文件至sd卡
 * @param fileName
 * @param write_str
 * @throws IOException 
 */
private void writeFileSdcardFile(String fileName,String write_str) throws IOException{
	    try{ 
	         // Write errors are only printed, so the file may stay absent and the next call
	         // generates a different UUID.
	         FileOutputStream fout = new FileOutputStream(fileName);
	         byte [] bytes = write_str.getBytes();
	
	         fout.write(bytes); 
	         fout.close();
	    } 
	   
	    catch(Exception e){ 
	        e.printStackTrace(); 
	    }
}
/**
 * 读取sd端文件
 * @param fileName
 * @return
 * @throws IOException
 */
private String readFileSdcardFile(String fileName) throws IOException{            
   // Starts as a fresh random UUID, which is returned if opening or reading fails, so a failed
   // read yields a one-off identifier.
   String res= UUID.randomUUID().toString();
    try{ 
        
         FileInputStream fin = new FileInputStream(fileName); 
  
         // available() sizes the buffer to the whole file for a single read; an empty file gives
         // an empty string.
         int length = fin.available(); 
  
         byte [] buffer = new byte[length]; 
         fin.read(buffer);     
  
        res = EncodingUtils.getString(buffer, "UTF-8"); 
  
        fin.close();     
    } 
   
    catch(Exception e){ 
        e.printStackTrace(); 
	    }
	
	return res;
}
}
