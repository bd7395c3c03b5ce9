/*
 * Failure callbacks, one method per failure kind; MyHttpsClientFactory calls urlError,
 * IOException, otherExceptions and timeOut.
 */
package com.yt.http.listener;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * 描述: 网络请求状态的异常回调函数
 */
public interface MyHttpException {

	void readResponseError(IOException e);

	void IOException(IOException e);

	void urlError(String url, IOException e);

	void serverError(IOException e);

	void createConnectionFailed(String message);

	void desKeyError(String message);

	void otherExceptions(String errorMsg, String message);

	void timeOut(String message, SocketTimeoutException e);

}
