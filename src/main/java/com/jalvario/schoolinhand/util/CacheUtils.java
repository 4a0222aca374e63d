/*
 * Stores one Serializable object per file in the app's private storage using Java serialization,
 * and reads it back. readObject checks that the file exists first, returns null on any failure,
 * and deletes a file whose stored class no longer matches. isReadDataCache does a full read to
 * test whether a cache is readable.
 */
package com.jalvario.schoolinhand.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** 缓存数据的类*/

public class CacheUtils {

	
	/** 保存对象 
	 */
	
	public static boolean saveObject(Context ctx, Serializable ser, String file){
        // Stays true unless a step throws, so the caller learns only success or failure, not the
        // cause.
        boolean isSuccess = true;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            //Context.MODE_APPEND（追加的上面写）Context.MODE_PRIVATE(覆盖)
            fos = ctx.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();

        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }finally{
        	// If opening failed, the stream is still null here and the resulting exception is
        	// swallowed, as are ordinary close errors.
        	try {
				oos.close();
			} catch (Exception e) {
				
			}
        	try {
        		fos.close();
			} catch (Exception e) {
				
			}
        }
        return isSuccess;
    }
	
	/** 读取对象 
	 */
	
	public static Serializable readObject(Context ctx, String file) {
	    if(!isExistDataCache(ctx, file))
	        return null;
	    Serializable ser = null;
	    FileInputStream fis = null;
	    ObjectInputStream ois = null;
	    try {
	        fis = ctx.openFileInput(file);
	        ois = new ObjectInputStream(fis);
	        ser = (Serializable) ois.readObject();
	    } catch (FileNotFoundException e) {
       	
        } catch (Exception e) {
            e.printStackTrace();
            //反序列化失败 - 删除缓存文件  
            if (e instanceof InvalidClassException) {     
                // An InvalidClassException means the saved class no longer matches the current
                // one, so the stale file is removed and the next read finds no cache.
                File data = ctx.getFileStreamPath(file);  
                data.delete();  
            }     
        }finally{
        	try {
				ois.close();
			} catch (Exception e) {

			}
        	try {
        		fis.close();
			} catch (Exception e) {

			}
         
        }
	    return ser;
	}
	
	 
	
	/**
	 * 判断缓存是否可读取
	 */	
	public static boolean isReadDataCache(Context ctx, String cachefile) {
		// Deserializes the whole object only to test it, so a corrupt or outdated file counts as
		// unreadable.
		return readObject(ctx, cachefile) != null;
	}
	
	
	/**
	 * 判断缓存是否存在
	 */	
	  public static boolean isExistDataCache(Context ctx, String cachefile) {
	        boolean exist = false;  
	        // A null context reports no cache instead of failing, so readObject then returns null.
	        if(ctx ==null){
	        	return false;
	        }
	        File data = ctx.getFileStreamPath(cachefile);  
	        if (data.exists())  
	            exist = true;  
	        return exist;  
	    } 
}
