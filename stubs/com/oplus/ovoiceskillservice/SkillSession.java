/* Stand-in for the voice-skill SDK's SkillSession: one command's parameters and the reply sent back. */
package com.oplus.ovoiceskillservice;

import com.oplus.voiceskill.model.SkillResult;

import java.util.Map;

public class SkillSession {
    private final Map<String, Object> params;
    private int resultCode;
    private SkillResult result;

    public SkillSession(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Keeps the reply for the assistant; code 0 means success.
     */
    public synchronized void sendResult(int code, SkillResult skillResult) {
        resultCode = code;
        result = skillResult;
    }

    public synchronized int getResultCode() {
        return resultCode;
    }

    /**
     * The reply sent, or null when none was.
     */
    public synchronized SkillResult getResult() {
        return result;
    }
}
