/*
 * Wraps a getBufferEventParam handle as a bare long; getCPtr and swigRelease both return it, or 0
 * for null, and neither clears nor frees it.
 */
package org.pjsip.pjsua2;

public class SWIGTYPE_p_getBufferEventParam {
  private transient long swigCPtr;

  protected SWIGTYPE_p_getBufferEventParam(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_getBufferEventParam() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_getBufferEventParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_getBufferEventParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
