/*
 * Stand-in for the SVN repository browser jsvnbrowser, which cannot be had here: files come from a
 * local folder instead of an SVN repository (see JSVNBrowser).
 */
package jsvnbrowser;

/**
 * Stand-in: a file read from the repository. buf is null when it could not be read.
 */
public class JSVNFileInfo {
    /** the name asked for, the key of a cache */
    public String filename;
    /** the path in the repository ("/svn/..."), or the local path of a local file */
    public String filepath;
    public byte[] buf;
}
