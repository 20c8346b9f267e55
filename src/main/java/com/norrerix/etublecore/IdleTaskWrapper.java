/*
 * Marks a task so MainTaskQueue runs it from an idle callback instead of a main-looper message;
 * run just delegates.
 */
package com.norrerix.etublecore;

final class IdleTaskWrapper implements Runnable {
    final MainTaskQueue owner;

    Runnable task;

    IdleTaskWrapper(MainTaskQueue owner, Runnable task) {
        super();
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.run();
    }
}
