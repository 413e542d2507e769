/* Stand-in for the voice-skill SDK's SkillActionHandler, the base the voice assistant calls into. */
package com.oplus.ovoiceskillservice;

public abstract class SkillActionHandler {

    /**
     * A spoken command arrived; its parameters are in the session.
     */
    public abstract void onSessionCreated(SkillSession skillSession);

    public abstract void onCancel(SkillSession skillSession);

    public abstract void onActionExecution(SkillSession skillSession, String action);

    public abstract void onValueChanged(SkillSession skillSession, String stateChange);
}
