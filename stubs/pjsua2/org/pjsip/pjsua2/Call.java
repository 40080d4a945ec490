/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

/**
 * A call through a registered account. The far end answers at once and keeps the call until it is
 * hung up; the call has one active audio stream.
 */
public class Call {
    private final Account account;
    private final AudioMedia audio = new AudioMedia();
    private final StreamStat streamStat = new StreamStat();
    private int state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private String remoteUri = "";
    /** The DTMF digits the far end received, in order. */
    public final java.util.List<String> dtmfReceived = new java.util.ArrayList<>();

    public Call(Account account) {
        this.account = account;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (!account.isRegistered()) throw new Exception("makeCall: account not registered");
        remoteUri = dstUri;
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        audio.portId = Media.newPortId();
        setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
    }

    public void hangup(CallOpParam prm) throws Exception {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || state == pjsip_inv_state.PJSIP_INV_STATE_NULL)
            throw new Exception("hangup: no call");
        audio.portId = -1;
        setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
    }

    public void dialDtmf(String digits) throws Exception {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) throw new Exception("dialDtmf: call not confirmed");
        dtmfReceived.add(digits);
    }

    public CallInfo getInfo() throws Exception {
        CallMediaInfoVector media = new CallMediaInfoVector();
        media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, audio.portId < 0
                ? pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE : pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
        return new CallInfo(state, remoteUri, media);
    }

    public Media getMedia(long medIdx) throws Exception {
        if (medIdx != 0) throw new Exception("getMedia: no media " + medIdx);
        return audio;
    }

    public StreamStat getStreamStat(long medIdx) throws Exception {
        if (medIdx != 0) throw new Exception("getStreamStat: no media " + medIdx);
        return streamStat;
    }

    public String dump(boolean withMedia, String indent) throws Exception {
        return "Call to " + remoteUri + indent + "state " + state + indent + "audio port " + audio.getPortId();
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void delete() {
    }

    private void setState(int newState) {
        state = newState;
        onCallState(new OnCallStateParam());
    }
}
