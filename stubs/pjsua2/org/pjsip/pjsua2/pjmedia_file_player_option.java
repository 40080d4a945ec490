/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

public enum pjmedia_file_player_option {
    PJMEDIA_FILE_NO_LOOP(1);

    private final int value;

    pjmedia_file_player_option(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
