/*
 * Keeps an opaque long handle to an SslCertName vector that offers no operations of its own. The
 * no-argument constructor stores 0, and swigRelease returns the handle exactly as getCPtr does.
 */
package org.pjsip.pjsua2;

public class SWIGTYPE_p_std__vectorT_pj__SslCertName_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_pj__SslCertName_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_pj__SslCertName_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_pj__SslCertName_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_pj__SslCertName_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
