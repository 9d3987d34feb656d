package com.galvafen.sdk.common.task;

/**
 * 启动任务：由 AlphaManager 在其前置任务完成后执行。
 */
public abstract class Task {

    private final String name;
    /**
     * True when run() must happen on the main thread.
     */
    private final boolean requestUI;
    /**
     * Milliseconds to wait before run().
     */
    private final int delayMS;

    public Task(String name) {
        this(name, false, 0);
    }

    public Task(String name, boolean requestUI) {
        this(name, requestUI, 0);
    }

    public Task(String name, int delayMS) {
        this(name, false, delayMS);
    }

    private Task(String name, boolean requestUI, int delayMS) {
        this.name = name;
        this.requestUI = requestUI;
        this.delayMS = delayMS;
    }

    public boolean isRequestUI() {
        return requestUI;
    }

    public int getDelayMS() {
        return delayMS;
    }

    public abstract void run();
}
