/*
 * Maps a primitive code to the pooled subclass that handles it and returns an instance already set
 * with that code and Ssap. release hands the instance back through its own release method. Paired
 * codes, such as request and indication, share one class, so the stored code is what tells them
 * apart.
 */
package com.caltarex.wspagent.wsp;

import com.caltarex.wspagent.common.Ssap;

/**
 * Factory for getting WspPrimitive instances
 */
public class WspPrimitiveFactory {

  public static WspPrimitive getInstance(int code, Ssap ssap) {
    WspPrimitive p = null;
    // For example, S_SUSPEND_IND has no paired code, so that value alone leads to SSuspend.
    switch (code) {
    case WspPrimitive.S_CONNECT_IND:
    case WspPrimitive.S_CONNECT_RES:
      p = SConnect.acquire(code, ssap);
      break;
    case WspPrimitive.S_DISCONNECT_REQ:
    case WspPrimitive.S_DISCONNECT_IND:
      p = SDisconnect.acquire(code, ssap);
      break;
    case WspPrimitive.S_SUSPEND_IND:
      p = SSuspend.acquire(code, ssap);
      break;
    case WspPrimitive.S_RESUME_IND:
    case WspPrimitive.S_RESUME_RES:
      p = SResume.acquire(code, ssap);
      break;
    case WspPrimitive.S_METHOD_INVOKE_IND:
    case WspPrimitive.S_METHOD_INVOKE_RES:
      p = SMethodInvoke.acquire(code, ssap);
      break;
    case WspPrimitive.S_METHOD_RESULT_REQ:
    case WspPrimitive.S_METHOD_RESULT_CNF:
      p = SMethodResult.acquire(code, ssap);
      break;
    case WspPrimitive.S_METHOD_ABORT_REQ:
    case WspPrimitive.S_METHOD_ABORT_IND:
      p = SMethodAbort.acquire(code, ssap);
      break;
    case WspPrimitive.S_PUSH_REQ:
      p = SPush.acquire(code, ssap);
      break;
    case WspPrimitive.S_CONFIRMED_PUSH_REQ:
    case WspPrimitive.S_CONFIRMED_PUSH_CNF:
      p = SConfirmedPush.acquire(code, ssap);
      break;
    case WspPrimitive.S_PUSH_ABORT_REQ:
    case WspPrimitive.S_PUSH_ABORT_IND:
      p = SPushAbort.acquire(code, ssap);
      break;
    default:
      // Any code not listed, zero included, throws an unchecked exception, so a successful call
      // never returns null.
      throw new RuntimeException("WspPrimitiveFactory.getInstance: illegal primitive code " + code);
    }

    return p;
  }

  public static void release(WspPrimitive prim) {
    // Delegates to the primitive's own release, which for SSuspend returns the instance to
    // SSuspend's static pool.
    prim.release();
  }
}
