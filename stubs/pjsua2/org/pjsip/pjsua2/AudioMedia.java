/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

public class AudioMedia extends Media {
    /** The ports this media transmits to, as the conference bridge connects them. */
    public final java.util.List<AudioMedia> transmitTargets = new java.util.ArrayList<>();

    public void startTransmit(AudioMedia sink) throws Exception {
        if (portId < 0 || sink.portId < 0) throw new Exception("startTransmit: media has no port");
        transmitTargets.add(sink);
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }
}
