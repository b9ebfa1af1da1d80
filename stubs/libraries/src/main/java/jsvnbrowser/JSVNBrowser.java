/*
 * Stand-in for the SVN repository browser jsvnbrowser, which cannot be had here: files come from a
 * local folder instead of an SVN repository.
 */
package jsvnbrowser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in: reads repository files from the folder named by the setting JSVN_ROOT (system
 * property, else environment variable; default the working directory). A path "/svn/a/b" and a
 * path "a/b" both name the file a/b in that folder.
 */
public class JSVNBrowser {
    public JSVNFileInfo openFile(String path) {
        JSVNFileInfo info = new JSVNFileInfo();
        info.filename = path;
        info.filepath = path;
        String root = System.getProperty("JSVN_ROOT", System.getenv("JSVN_ROOT"));
        String rel = path.startsWith("/svn/") ? path.substring(5) : path;
        try {
            info.buf = Files.readAllBytes(new File(root == null ? "." : root, rel).toPath());
        } catch (IOException e) {
            info.buf = null;
        }
        return info;
    }
}
