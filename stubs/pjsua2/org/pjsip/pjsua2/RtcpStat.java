/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

/** A stream's RTCP statistics: what it received and what the far end reported of what it sent. */
public class RtcpStat {
    private final RtcpStreamStat rxStat = new RtcpStreamStat();
    private final RtcpStreamStat txStat = new RtcpStreamStat();

    public RtcpStreamStat getRxStat() {
        return rxStat;
    }

    public RtcpStreamStat getTxStat() {
        return txStat;
    }
}
