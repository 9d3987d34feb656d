package com.galvafen.sdk.common.picasso;

import com.galvafen.sdk.utils.okhttp.Response;

import java.io.IOException;

public interface Downloader {

	/**
	 * Called synchronously; failures are reported as IOException.
	 */
	Response load(com.galvafen.sdk.utils.okhttp.Request request) throws IOException;

	void shutdown();
}
