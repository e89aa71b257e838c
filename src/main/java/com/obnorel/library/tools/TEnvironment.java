/*
 * Works out once, and keeps, the set of mount paths treated as external storage: the current
 * external storage directory plus any of four fixed paths holding a marker directory, which the
 * first call creates under the current one. getCanonicalFile uses that set to rewrite a path's
 * mount prefix to the current directory.
 */
package com.obnorel.library.tools;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class TEnvironment {
	
	private static final String[] path = {
		"/sdcard",
		"/storage/sdcard0",
		"/storage/emulated/0",
		"/storage/emulated/legacy"
	};
	private static Set<String> externalStorageSet; // external storage
	
	public static synchronized Set<String> getExternalStorageDirectory() {
		if(externalStorageSet==null){
			String extMountPoint = Utils.getExternalStorageDirectory();
			String flagPath = extMountPoint+"/.com.tomitools.filemanager/"+"is_sdcard";
			File flagFile = new File(flagPath);
			if(!flagFile.exists()){
				flagFile.mkdirs();
			}
			
			externalStorageSet = new HashSet<String>();
			if(extMountPoint!=null){
				externalStorageSet.add(extMountPoint);
			}
			
			for (int i=0; i<path.length; i++) {
				flagPath = path[i]+"/.com.tomitools.filemanager/"+"is_sdcard";
				flagFile  = new File(flagPath);
				if(flagFile.exists()){
					externalStorageSet.add(path[i]);		
				}
			}
			return externalStorageSet;
		}else{
			return externalStorageSet;
		}
	}
	
   /**
    * Replaces a known external storage mount point prefix with the
    * current external storage directory.
    */
	public static String getCanonicalFile(File file) {
		String nowPath = file.getPath();
		
		if(nowPath==null)
			nowPath = file.getPath();
		
		String toReplace = Utils.getExternalStorageDirectory();
		
		Set<String> sdcardPathSet = getExternalStorageDirectory();
		// HashSet order is unspecified, so the first matching prefix wins: "/sdcard/DCIM/a.jpg"
		// becomes "/storage/emulated/0/DCIM/a.jpg" when that is the current directory, and with
		// storage unmounted the result is null.
		for(String p: sdcardPathSet){
			if(nowPath.startsWith(p)){
				nowPath = Utils.replaceFirstStr(nowPath, p, toReplace);
				break;
			}
		}

		return nowPath;
	}
}
