/*
 * Stand-in for the host (net.catcloud.plugin), which cannot be had: only what the plug-in calls.
 */
package net.catcloud.plugin.async;

import net.catcloud.plugin.PluginContext;

/** Makes the context that an asynchronous task of a plug-in carries. */
public class AsyncContextFactory {

  public AsyncContext create(PluginContext context) {
    return new AsyncContext(context.getPluginName() + "-async-customer-"
        + context.getCustomerDetails().getCustomerId());
  }
}
