/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

public class AudioMediaPlayer extends AudioMedia {
    /** Refuses a file that is not there, as PJSIP does. */
    public void createPlayer(String fileName, long options) throws Exception {
        if (!new java.io.File(fileName).isFile()) throw new Exception("createPlayer: no such file " + fileName);
        portId = newPortId();
    }

    public boolean onEof() {
        return true;
    }

    public void delete() {
        portId = -1;
        transmitTargets.clear();
    }
}
