/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

public class OnRegStateParam {
    private final int code;

    OnRegStateParam(int code) {
        this.code = code;
    }

    /** The registrar's SIP status code: 200 registered, 401 refused. */
    public int getCode() {
        return code;
    }
}
