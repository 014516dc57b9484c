/*
 * Result codes for file operations: 0 is success, -1 a general failure, and positive values name a
 * specific cause; KEY_RESULT_CODE is the key name for such a code.
 */
package com.lenovo.leos.cloud.lcp.file.impl;

public interface FileResult {

    int RESULT_OK = 0;
    int RESULT_FAILED = -1;
    int RESULT_EXCEPTION_SERVICE = 1;
    int RESULT_EXCEPTION_NETWORK = 2;
    int RESULT_EXCEPTION_AUTHENTICATION = 3;
    int RESULT_EXCEPTION_CANCEL = 4;
    int RESULT_EXCEPTION_FILENOTFOUNT = 5;
    int RESULT_EXCEPTION_NO_SPACE = 6;
    int RESULT_EXCEPTION_TIMEOUT = 7;
	String KEY_RESULT_CODE = "result";

}
