/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

public class AccountConfig {
    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }
}
