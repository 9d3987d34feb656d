/*
 * Task whose run calls the subclass's IgnoreExceptionRun and logs any Exception through LogUtils
 * instead of passing it to the caller.
 */
package com.galvafen.sdk.common.task;

import com.galvafen.sdk.common.utils.LogUtils;

public abstract class ExceptionTask extends Task {
	public ExceptionTask(String name) {
		super(name);
	}

	public ExceptionTask(String name, boolean requestUI) {
		super(name, requestUI);
	}

	public ExceptionTask(String name, int delayMS) {
		super(name, delayMS);
	}

	public abstract void IgnoreExceptionRun();

	@Override
	public void run() {
		try {
			IgnoreExceptionRun();
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
}
