package com.zallador.naturalone.natural.ide.execution.internal;

import com.zallador.naturalone.natural.ide.execution.external.INaturalExecutionListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static registry that hands out integer ids for execution listeners; get and remove rely on the
 * synchronized map, while add also locks the class.
 */
public class NaturalExecutionMap {
  /**
   * Constructor.
   */
  private NaturalExecutionMap()  {
  }
  
  private static int executionId = 0;
  private static Map<Integer, INaturalExecutionListener> executionMap = Collections.synchronizedMap(new HashMap<Integer, INaturalExecutionListener>());

  /**
   * Get Execution Listener.
   * @param executionId execution identifier
   * @return INaturalExecutionListener
   */
  public static INaturalExecutionListener getExecutionListener(int executionId) {
    return executionMap.get(executionId);
  }

  /**
   * Remove Execution Listener.
   * @param executionId execution identifier
   */
  public static void removeExecutionListener(int executionId) {
    INaturalExecutionListener executionListener = executionMap.remove(executionId);
  }

  /**
   * Add Execution Listener.
   * @param executionListener Execution listener
   * @return execution identifier
   */
  public static synchronized int addExecutionListener(INaturalExecutionListener executionListener) {
    // Pre-increment from 0 makes the first id 1; the class lock keeps the increment and put
    // together, so concurrent callers get distinct ids.
    executionMap.put(++executionId, executionListener);
    return executionId;
  }
}
