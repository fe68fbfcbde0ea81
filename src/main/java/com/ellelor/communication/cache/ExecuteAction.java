/*
 * One action to run, taking no arguments and returning nothing.
 */
package com.ellelor.communication.cache;

public interface ExecuteAction {
    void run();
}
