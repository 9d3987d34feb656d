package com.galvafen.sdk.common.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一组任务及其依赖关系。A project counts as finished once all of its tasks finished; it runs
 * through AlphaManager, never through run().
 */
public class Project extends Task {

    /**
     * Tasks in the order they were added; a task's predecessors always come before it.
     */
    private final List<Task> tasks;
    private final Map<Task, List<Task>> predecessors;

    private Project(List<Task> tasks, Map<Task, List<Task>> predecessors) {
        super("Project");
        this.tasks = tasks;
        this.predecessors = predecessors;
    }

    List<Task> getTasks() {
        return tasks;
    }

    /**
     * The tasks of this project the given task waits for (none when it has no predecessor).
     */
    List<Task> getPredecessors(Task task) {
        List<Task> list = predecessors.get(task);
        return list == null ? Collections.<Task>emptyList() : list;
    }

    /**
     * Does nothing: AlphaManager starts the project's tasks itself.
     */
    @Override
    public void run() {
    }

    public static class Builder {

        private final List<Task> tasks = new ArrayList<>();
        private final Map<Task, List<Task>> predecessors = new HashMap<>();
        private Task lastTask;

        public Builder add(Task task) {
            tasks.add(task);
            lastTask = task;
            return this;
        }

        /**
         * Makes the task added last wait for the given task, added to this builder before it.
         */
        public Builder after(Task task) {
            List<Task> list = predecessors.get(lastTask);
            if (list == null) {
                list = new ArrayList<>();
                predecessors.put(lastTask, list);
            }
            list.add(task);
            return this;
        }

        public Project create() {
            return new Project(new ArrayList<>(tasks), new HashMap<>(predecessors));
        }
    }
}
