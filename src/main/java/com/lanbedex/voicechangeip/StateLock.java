package com.lanbedex.voicechangeip;

/**
 * The lock that guards LanbedexApplication's SIP and network state flags, which the main thread
 * and the SIP callbacks both change.
 */
public final class StateLock {
}
