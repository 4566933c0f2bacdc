/*
 * Chains config tasks: when a ConfigStore task of type 0 (initialization) finishes, it starts a
 * type-1 refresh task, and any other type ends without further work.
 */
package com.solsatra.config;

public class ConfigListener {
    public void onTaskComplete(int taskType) {
        switch (taskType) {
            case 0:
                System.currentTimeMillis();
                // after initialization, refresh the configs with two tries
                ConfigStore.getInstance().startTask(new Object[]{new Integer(1), new Integer(2)});
                return;
            case 1:
            default:
                return;
        }
    }
}
