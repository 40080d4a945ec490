/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

public class Endpoint {
    private final AudDevManager audDevManager = new AudDevManager();
    private boolean created;

    public void libCreate() throws Exception {
        if (created) throw new Exception("libCreate: already created");
        created = true;
    }

    public void libInit(EpConfig config) throws Exception {
        if (!created) throw new Exception("libInit: library not created");
    }

    /** Returns the new transport's id. */
    public int transportCreate(int type, TransportConfig config) throws Exception {
        if (!created) throw new Exception("transportCreate: library not created");
        return 0;
    }

    public void libStart() throws Exception {
        if (!created) throw new Exception("libStart: library not created");
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }
}
