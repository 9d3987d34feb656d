/*
 * Runs startup tasks as a dependency graph. start flattens each new Project, nested projects
 * included, into TaskNodes whose pending count equals their number of predecessor edges, then
 * schedules the nodes with none. When a task ends, even by exception, release lowers each
 * successor's count and schedules it once that count reaches zero. Tasks marked requestUI run on
 * the main Looper after their delay. Others run on ThreadPoolExecutorOwn's pool, which sleeps a
 * pool thread for a positive delay.
 */
package com.galvafen.sdk.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvafen.sdk.common.manager.ThreadPoolExecutorOwn;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 启动任务调度：每个任务在其前置任务全部完成后执行，requestUI 的任务在主线程，其它在线程池。
 */
public class AlphaManager {

    private static AlphaManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Project> projects = new ArrayList<>();
    /**
     * Projects already expanded, so calling start again does not rerun them.
     */
    private final List<Project> startedProjects = new ArrayList<>();

    private AlphaManager() {
    }

    /**
     * The context is not kept; tasks reach their own.
     */
    public static AlphaManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AlphaManager.class) {
                if (instance == null) {
                    instance = new AlphaManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addProject(Project project) {
        projects.add(project);
    }

    /**
     * Starts every added project not yet started.
     */
    public synchronized void start() {
        for (Project project : projects) {
            if (startedProjects.contains(project)) {
                continue;
            }
            startedProjects.add(project);
            // The whole graph is wired before any task runs, so no task finishes half-wired.
            List<TaskNode> nodes = new ArrayList<>();
            // A top-level project has no outer predecessors.
            expand(project, new ArrayList<TaskNode>(), nodes);
            List<TaskNode> roots = new ArrayList<>();
            for (TaskNode node : nodes) {
                // Example: tasks A, B after A, and C after A and B give pending counts 0, 1 and 2,
                // so only A is a root.
                if (node.pending.get() == 0) {
                    roots.add(node);
                }
            }
            for (TaskNode node : roots) {
                schedule(node);
            }
        }
    }

    /**
     * Adds a node for each plain task of the project, every one waiting for projectPreds and for
     * its own predecessors; returns the nodes whose end means the project ended.
     */
    private List<TaskNode> expand(Project project, List<TaskNode> projectPreds, List<TaskNode> allNodes) {
        List<TaskNode> projectNodes = new ArrayList<>();
        List<Task> tasks = project.getTasks();
        List<List<TaskNode>> finishNodes = new ArrayList<>();
        for (Task task : tasks) {
            // Each task inherits the enclosing project's predecessors, so a nested task also waits
            // for whatever its nested project waits for.
            List<TaskNode> preds = new ArrayList<>(projectPreds);
            for (Task predecessor : project.getPredecessors(task)) {
                // The predecessor must be an earlier task of this project; otherwise indexOf gives
                // -1 and get throws.
                preds.addAll(finishNodes.get(tasks.indexOf(predecessor)));
            }
            List<TaskNode> finish;
            if (task instanceof Project) {
                // A nested project becomes no node of its own. Its tasks take preds, and all its
                // plain tasks become finish nodes, so a successor waits for every one of them.
                finish = expand((Project) task, preds, allNodes);
            } else {
                TaskNode node = new TaskNode(task);
                for (TaskNode pred : preds) {
                    pred.successors.add(node);
                    // A predecessor listed twice adds two edges and two counts, which release
                    // balances by decrementing once per edge.
                    node.pending.incrementAndGet();
                }
                allNodes.add(node);
                finish = new ArrayList<>();
                finish.add(node);
            }
            finishNodes.add(finish);
            projectNodes.addAll(finish);
        }
        return projectNodes;
    }

    private void schedule(final TaskNode node) {
        final Task task = node.task;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    LogUtils.e(e);
                } finally {
                    // Successors are released even when run throws, so one failing task does not
                    // stall the tasks after it.
                    release(node);
                }
            }
        };
        if (task.isRequestUI()) {
            // Negative delays are clamped to zero here; the pool branch also treats them as no
            // delay.
            mainHandler.postDelayed(runnable, Math.max(0, task.getDelayMS()));
        } else if (task.getDelayMS() > 0) {
            final Runnable delayed = runnable;
            ThreadPoolExecutorOwn.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sleeping blocks this pool thread for the whole delay; an interrupt ends
                        // the wait early, and the task still runs.
                        Thread.sleep(task.getDelayMS());
                    } catch (InterruptedException e) {
                        LogUtils.e(e);
                    }
                    delayed.run();
                }
            });
        } else {
            ThreadPoolExecutorOwn.execute(runnable);
        }
    }

    private void release(TaskNode node) {
        for (TaskNode successor : node.successors) {
            // decrementAndGet is atomic, so when predecessors finish on different threads only one
            // of them sees zero and schedules the successor.
            if (successor.pending.decrementAndGet() == 0) {
                schedule(successor);
            }
        }
    }

    /**
     * One plain task with the tasks waiting for it and the count of predecessors still running.
     */
    private static class TaskNode {
        final Task task;
        final List<TaskNode> successors = new ArrayList<>();
        /**
         * Predecessor edges not yet released; zero means the task is ready.
         */
        final AtomicInteger pending = new AtomicInteger();

        TaskNode(Task task) {
            this.task = task;
        }
    }
}
