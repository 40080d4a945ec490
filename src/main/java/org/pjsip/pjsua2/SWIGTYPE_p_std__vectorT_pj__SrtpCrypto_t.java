/*
 * Keeps an opaque long handle to a SrtpCrypto vector that offers no operations of its own. The
 * no-argument constructor stores 0, and swigRelease returns the handle exactly as getCPtr does.
 */
package org.pjsip.pjsua2;

public class SWIGTYPE_p_std__vectorT_pj__SrtpCrypto_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_pj__SrtpCrypto_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_pj__SrtpCrypto_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_pj__SrtpCrypto_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__vectorT_pj__SrtpCrypto_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
