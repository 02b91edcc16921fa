/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin.async;

/**
 * What an asynchronous task of a plug-in needs of the request that started it. The real host
 * sets up its own per-thread state here; this stand-in names the worker thread after the task.
 */
public class AsyncContext {

  private final String name;

  public AsyncContext(String name) {
    this.name = name;
  }

  /** Called first thing on the worker thread. */
  public void initializeAsync() {
    Thread.currentThread().setName(name);
  }
}
