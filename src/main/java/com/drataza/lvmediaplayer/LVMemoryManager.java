/*
 * Thin instance wrappers over static native memory-tracking calls: start logging to a file, dump,
 * clean up, and read the current allocation count. The static block loads the native libraries
 * when the class is initialized, before any wrapper can run.
 */
package com.drataza.lvmediaplayer;

import com.drataza.LVLibraryLoader;

public class LVMemoryManager {
		
	static private boolean		libraryLoaded = false;

    static private final native 	void native_start( String logFileName );
	public 			void start( String logFileName ) { native_start( logFileName );}

	static private final native 	void native_cleanup();
	public 			void cleanup() 		  { native_cleanup(); }
	
	static private final native 	void native_dump();
	public 			void dump() 		  { native_dump(); }

	static private final native 	int native_getCurrentAlloc();
	public 			int getCurrentAlloc() { 
		
		return native_getCurrentAlloc();
	}

	// Load needed libraries
	static 
	{
		libraryLoaded = LVLibraryLoader.loadLibraries();
	} 
	
}
