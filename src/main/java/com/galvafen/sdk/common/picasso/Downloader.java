/*
 * Fetches one HTTP response synchronously and releases held resources on shutdown.
 */
package com.galvafen.sdk.common.picasso;

import okhttp3.Response;

import java.io.IOException;

public interface Downloader {

	Response load(okhttp3.Request request) throws IOException;

	void shutdown();
}
