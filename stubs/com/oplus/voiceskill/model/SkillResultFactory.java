/* Stand-in for the voice-skill SDK's SkillResultFactory. */
package com.oplus.voiceskill.model;

public final class SkillResultFactory {

    public static SkillResult fromText(String text) {
        return new SkillResult(text, null, null);
    }

    /**
     * A switch reply; the item's speech is its text.
     */
    public static SkillResult fromSwitch(String packageName, SkillItem item) {
        return new SkillResult(item.speech, packageName, item);
    }
}
