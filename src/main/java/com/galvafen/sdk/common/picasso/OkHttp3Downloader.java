/*
 * Implements Downloader on OkHttp. load runs each request as a blocking call on the stored
 * Call.Factory. shutdown closes the disk cache only when this object built the client itself. The
 * Context and File constructors end in a new client with its own cache, while the client
 * constructors reuse a supplied one.
 */
package com.galvafen.sdk.common.picasso;

import android.content.Context;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

public final class OkHttp3Downloader implements Downloader {
	final Call.Factory client;
	private final okhttp3.Cache cache;
	/**
	 * Stays true for clients passed in from outside, so shutdown leaves their cache open; only the
	 * File-and-size constructor clears it.
	 */
	private boolean sharedClient = true;

	public OkHttp3Downloader(Context context) {
		this(Utils.createDefaultCacheDir(context));
	}

	public OkHttp3Downloader(Context context, long maxSize) {
		this(Utils.createDefaultCacheDir(context), maxSize);
	}

	public OkHttp3Downloader(Call.Factory client) {
		this.client = client;
		this.cache = null;
	}

	public OkHttp3Downloader(OkHttpClient client) {
		this.client = client;
		this.cache = client.cache();
	}

	public OkHttp3Downloader(File cacheDir) {
		this(cacheDir, Utils.calculateDiskCacheSize(cacheDir));
	}

	public OkHttp3Downloader(File cacheDir, long maxSize) {
		this(new OkHttpClient.Builder().cache(new okhttp3.Cache(cacheDir, maxSize))
				.build());
		// Set after the delegated constructor, since that constructor leaves the flag at true.
		sharedClient = false;
	}

	@Override
	public Response load(okhttp3.Request request) throws IOException {
		// execute blocks the calling thread until the response headers arrive or an IOException is
		// thrown.
		return client.newCall(request).execute();
	}

	@Override
	public void shutdown() {
		if (!sharedClient && cache != null) {
			try {
				cache.close();
			} catch (IOException ignored) {
			}
		}
	}
}
