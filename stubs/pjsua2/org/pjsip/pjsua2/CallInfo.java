/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

public class CallInfo {
    private final int state;
    private final String remoteUri;
    private final CallMediaInfoVector media;

    CallInfo(int state, String remoteUri, CallMediaInfoVector media) {
        this.state = state;
        this.remoteUri = remoteUri;
        this.media = media;
    }

    public int getState() {
        return state;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
