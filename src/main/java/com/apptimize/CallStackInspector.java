package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

public class CallStackInspector {
  private static String className = CallStackInspector.class.getSimpleName();
  HashMap<Thread, StackTraceElement[]> threadStackCache = new HashMap<>();
  private LifecycleController lifecycle;
  private static final String ownMethodName = "".intern();

  public CallStackInspector(LifecycleController lifecycle) {
    this.lifecycle = lifecycle;

    lifecycle.addListener(new ClearHolderTask(this));
  }

  /** Returns whether the given method is on the current thread's call stack. */
  public boolean isCalledFromStack(Method callingMethod) {
    // When set, ReflectionGuard frames are checked as well and only the first frame is examined.
    boolean isDebugging = DebugFlags.traceAll;
    Thread curThread = Thread.currentThread();
    StackTraceElement[] stack = null;
    // While started, the stack of each thread is cached
    if (lifecycle.isStarted()) {
      synchronized (this) {
        if (threadStackCache != null) {
          stack = threadStackCache.get(curThread);
          if (stack == null) {
            stack = curThread.getStackTrace();
            threadStackCache.put(curThread, stack);
          }
        }
      }
    }
    if (stack == null) {
      stack = curThread.getStackTrace();
    }

    // A method with the name held in ownMethodName never counts as found
    if (callingMethod.getName().equals(ownMethodName))
      return false;

    for (StackTraceElement frame : stack) {
      if (frame.getClassName().equals(ReflectionGuard.class.getName()) && !isDebugging) continue;
      if (frame.getClassName().equals(callingMethod.getDeclaringClass().getName())
          && frame.getMethodName().equals(callingMethod.getName())) {
        return true;
      } else if (isDebugging) {
        break;
      }
    }
    return false;
  }
}
