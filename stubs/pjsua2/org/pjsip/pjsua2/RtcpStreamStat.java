/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

/** Packet counts of one direction of a stream. No RTP moves here, so they stay as they are set. */
public class RtcpStreamStat {
    private long pkt;
    private long loss;

    public long getPkt() {
        return pkt;
    }

    public void setPkt(long pkt) {
        this.pkt = pkt;
    }

    public long getLoss() {
        return loss;
    }

    public void setLoss(long loss) {
        this.loss = loss;
    }
}
