/*
 * Stand-in for PJSIP's pjsua2 Java API (no registry serves it, and a SIP/RTP stack would outgrow
 * its callers): only the members that com.lanbedex.sip.Sip, IncallActivity and
 * LanbedexAudioMediaPlayer use. See README, "Stand-ins".
 */
package org.pjsip.pjsua2;

/**
 * Registration is answered from what the config holds: a registrar and a user name and password
 * are registered (200), anything less is refused (401).
 */
public class Account {
    private AccountConfig config;
    private boolean registered;

    public void create(AccountConfig config) throws Exception {
        this.config = config;
        if (!config.getRegConfig().getRegistrarUri().isEmpty())
            setRegistration(true);
    }

    public void setRegistration(boolean renew) throws Exception {
        if (config == null) throw new Exception("setRegistration: account not created");
        int code = 200;
        if (!renew) {
            registered = false;
        } else {
            boolean credentials = false;
            for (AuthCredInfo cred : config.getSipConfig().getAuthCreds())
                credentials |= !cred.getUsername().isEmpty() && !cred.getData().isEmpty();
            registered = !config.getRegConfig().getRegistrarUri().isEmpty() && credentials;
            code = registered ? 200 : 401;
        }
        onRegState(new OnRegStateParam(code));
    }

    boolean isRegistered() {
        return registered;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void delete() {
        config = null;
        registered = false;
    }
}
