/*
 * Watches a directory tree by giving every subdirectory its own FileObserver, since one
 * FileObserver reports only the direct entries of its own directory. startWatching walks the tree
 * with a stack and creates a SubdirObserver per directory, and each forwards its events with the
 * full path to this object's onEvent, which logs them and tells the listener about creations,
 * moves in and deletions. stopWatching stops every child and drops the list, so a later
 * startWatching rescans the tree.
 */
package com.rendalia.junkclean.rule;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {
	
	public interface FileEventListener {
		public void onFileEvent(String path,int event);
	}
	
	private static final String TAG = "RecursiveFileObserver";
	
	/**
	 * Null while not watching; startWatching, stopWatching and onEvent all use null as the off
	 * state.
	 */
	List<SubdirObserver> children;
	String rootPath;
	int mask;
	public static int EVENT_MASK = FileObserver.CREATE|FileObserver.DELETE_SELF|FileObserver.MOVE_SELF|FileObserver.MOVED_FROM|FileObserver.MOVED_TO|FileObserver.DELETE|FileObserver.CLOSE_WRITE;
	private FileEventListener listener ;
	
	public void setListener(FileEventListener listener) {
		this.listener = listener;
	}
	
	public RecursiveFileObserver(String path,int mask) {
		// The root is registered through super too, but startWatching is overridden and never
		// starts it, so only the SubdirObservers deliver events.
		super(path,mask);
		this.rootPath=path;
		this.mask=mask;
	}
	
	@Override
	public synchronized void startWatching() {   
	    if(children == null) {
	        children = new ArrayList<SubdirObserver>();
	        Stack<String> stack= new Stack<String>();
	        stack.push(rootPath);
	        while(!stack.empty())
	        {
	            String parent= stack.pop();
	            children.add(new SubdirObserver(parent,mask));
	            File path= new File(parent);
	            File[] files= path.listFiles();
	           if(files!= null)
	            for(File f : files)
	                if(f.isDirectory() && !f.getName().equals(".") && !f.getName().equals(".."))
	                    stack.push(f.getPath()); 
	        }
	        // Observers start only after the whole tree is listed, so changes made during the walk
	        // are not reported.
	        for(int i=0;i< children.size();i++)
	            children.get(i).startWatching();
	    }
	}
	
	@Override
	public synchronized void stopWatching() {
	    if(children != null)
	    {
	        for(int i=0;i< children.size();i++)
	            children.get(i).stopWatching();
	        children.clear();
	        children= null;
	    }
	}
	
	
	class SubdirObserver extends FileObserver 
	{
	    public SubdirObserver(String path,int mask)
	    {
	        super(path,mask);
	        this.path= path;
	    }
	    String path;
	    @Override
	    public void onEvent(int event, String path){
	        // FileObserver gives the name relative to the watched directory; joining it to this
	        // observer's path gives the full path passed on.
	        String newPath=this.path + "/" + path;
	        RecursiveFileObserver.this.onEvent(event, newPath);
	    }
	}
	
	// listener events: 1 = created or moved in, 2 = deleted
	@Override
	public void onEvent(int event, String path) {
		File file=new File(path);
		
	    // Events on a directory also carry the kernel's directory flag, which is masked off.
	    switch(event & FileObserver.ALL_EVENTS){
	    	case FileObserver.CREATE:
	    	
	    	Log.i(TAG, "CREATE: "+path);
	    	
	    	if(this.listener!=null)
	    	{
	    		 listener.onFileEvent(path, 1);
	    	}
	    	// A new directory is watched too, unless watching has stopped.
	    	synchronized (this) {
	    		if(children != null && file.isDirectory()) {
	    			SubdirObserver observer=new SubdirObserver(path,mask);
	    			observer.startWatching();
	    			children.add(observer);
	    		}
	    	}
	    	break;
	    	case FileObserver.DELETE:
	    	
	    	Log.i(TAG, "DELETE: "+path);
	    	if(this.listener!=null)
               listener.onFileEvent(path, 2);
	    	break;
	    	case FileObserver.DELETE_SELF:
	    	Log.i(TAG, "DELETE_SELF: "+path);
	    	break;
	    	case FileObserver.MOVE_SELF:
	    	Log.i(TAG, "MOVE_SELF: "+path);
	    	break;
	    	case FileObserver.MOVED_FROM:
	    	// A move out of the tree, like DELETE_SELF and MOVE_SELF, is only logged; the listener
	    	// hears nothing.
	    	Log.i(TAG, "MOVED_FROM: "+path);
	    	break;
	    	case FileObserver.MOVED_TO:
	    	Log.i(TAG, "MOVED_TO: "+path);
	    	// A directory moved in is reported as 1 but, unlike a created one, gets no observer of
	    	// its own.
	    	if(this.listener!=null)
               listener.onFileEvent(path, 1);
	    	break;
	    }
	    }
	

}
