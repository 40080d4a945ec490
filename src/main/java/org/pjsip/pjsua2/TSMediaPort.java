/*
 * Wraps a media port held on the JNI side and forwards each method to pjsua2JNI with the stored
 * handle. swigCMemOwn decides whether delete frees that object, and swigRelease,
 * swigReleaseOwnership and swigTakeOwnership move that duty between Java and native code. The
 * public constructor creates and owns a new object, then connects this instance so native code can
 * call back into it. getBuffer and putBuffer choose a different JNI entry when called on a
 * subclass.
 */
package org.pjsip.pjsua2;

/**
 * Media port.
 */
public class TSMediaPort {
  /**
   * Handle passed to every JNI call; delete sets it to 0.
   */
  private transient long swigCPtr;
  /**
   * True only when delete must free the native object.
   */
  protected transient boolean swigCMemOwn;

  protected TSMediaPort(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(TSMediaPort obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Throws if ownership is not held. The flag is cleared before delete, so delete only zeroes the
   * field, and the caller receives the old handle to free itself.
   */
  protected static long swigRelease(TSMediaPort obj) {
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      long ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
      return ptr;
    } else {
      return 0;
    }
  }

  /**
   * An owned object that becomes unreachable is freed at collection; an earlier delete makes this
   * a no-op.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees at most once: the flag is cleared before the free and the handle zeroed after, so a
   * second call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsua2JNI.delete_TSMediaPort(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped first, so delete zeroes the handle without freeing it.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Updates the Java flag and the native side together so they agree on who frees the object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    pjsua2JNI.TSMediaPort_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    pjsua2JNI.TSMediaPort_change_ownership(this, swigCPtr, true);
  }

  public TSMediaPort() {
    // Owns the newly created object, so delete or finalize will free it.
    this(pjsua2JNI.new_TSMediaPort(), true);
    pjsua2JNI.TSMediaPort_director_connect(this, swigCPtr, true, true);
  }

  public int init(int sampleRate) {
    return pjsua2JNI.TSMediaPort_init(swigCPtr, this, sampleRate);
  }

  public void removeFromConf() {
    pjsua2JNI.TSMediaPort_removeFromConf(swigCPtr, this);
  }

  public void removePort() {
    pjsua2JNI.TSMediaPort_removePort(swigCPtr, this);
  }

  public void removePool() {
    pjsua2JNI.TSMediaPort_removePool(swigCPtr, this);
  }

  public int getConfSlot() {
    return pjsua2JNI.TSMediaPort_getConfSlot(swigCPtr, this);
  }

  public void connectToCall(int callID) {
    pjsua2JNI.TSMediaPort_connectToCall(swigCPtr, this, callID);
  }

  public void connectToCall2(int callID1, int callID2) {
    pjsua2JNI.TSMediaPort_connectToCall2(swigCPtr, this, callID1, callID2);
  }

  public void getBuffer(getBufferEventParam param) {
    // An exact TSMediaPort uses the plain entry, while a subclass, which may override this, uses
    // the SwigExplicitTSMediaPort entry; param is passed both as a handle and as an object.
    if (getClass() == TSMediaPort.class) pjsua2JNI.TSMediaPort_getBuffer(swigCPtr, this, getBufferEventParam.getCPtr(param), param); else pjsua2JNI.TSMediaPort_getBufferSwigExplicitTSMediaPort(swigCPtr, this, getBufferEventParam.getCPtr(param), param);
  }

  public void putBuffer(getBufferEventParam param) {
    // Same class-based dispatch as getBuffer, also taking a getBufferEventParam.
    if (getClass() == TSMediaPort.class) pjsua2JNI.TSMediaPort_putBuffer(swigCPtr, this, getBufferEventParam.getCPtr(param), param); else pjsua2JNI.TSMediaPort_putBufferSwigExplicitTSMediaPort(swigCPtr, this, getBufferEventParam.getCPtr(param), param);
  }

}
