/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

public final class pjsua_call_media_status {
    public final static int PJSUA_CALL_MEDIA_NONE = 0;
    public final static int PJSUA_CALL_MEDIA_ACTIVE = 1;
    public final static int PJSUA_CALL_MEDIA_REMOTE_HOLD = 3;
}
