/*
 * Shared integer codes and Bundle key strings for reporting download results and progress. 307 is
 * the HTTP Temporary Redirect status. The two negative values are Handler message codes, and the
 * strings are extra keys for total length, done length, completion, error message, url and save
 * path.
 */
package com.lenovo.launcher.networksdk.download;

public class DownLoadConst {

    public static final int Temporary_Redirect = 307;
    public static final int flag_remove = 1;
    public static final int flag_success = 2;
    public static final int flag_error = 3;
    public static final int flag_cancel = 4;
    public static final int flag_delete = 5;
    public static final int flag_exception = 6;
    
    public static final int HANDLER_WHAT_DOWNLOAD = -4889;
    public static final int HANDLER_WHAT_ERROR = -4890;

    public static String HANDLER_PROGRESS_TOTALLEN = "fileselflen";
    public static String HANDLER_PARGRESS_DONE = "filedonlen";
    public static String HANDLER_PARGRESS_COMPLETEDONE = "filecomplete";
    public static String HANDLER_PARGRESS_ERRORMSG = "errormsg";
    public static String HANDLER_PARGRESS_PATH = "downloadurl";
    public static String HANDLER_PARGRESS_SAVEPATH = "savepath";
}
