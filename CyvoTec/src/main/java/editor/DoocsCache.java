package editor;

import java.util.Hashtable;

import jsvnbrowser.JSVNFileInfo;

/**
 * Singleton class for the doocs file cache.<br>
 * It stores methods for adding and getting File Info from Cache
 */


public class DoocsCache {
    private Hashtable<String, JSVNFileInfo> myCache = new Hashtable<String, JSVNFileInfo>();
    private static DoocsCache instance;

    private DoocsCache() {
    }

    public synchronized static DoocsCache getInstance() {
        if (instance == null)
            instance = new DoocsCache();
        return instance;
    }

    public JSVNFileInfo getFileInfo(String filename) {
        return myCache.get(filename);
    }

    public void addFileInfo(JSVNFileInfo fInfo) {
        if (fInfo.buf != null)
            System.out.println("Open file: " + fInfo.filepath);
        else
            System.err.println("Couldn't open file: " + fInfo.filepath);
        myCache.put(fInfo.filename, fInfo);
    }

    public void clear() {
        myCache.clear();
    }
}
