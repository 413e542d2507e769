/* Stand-in for the voice-skill SDK's SkillResult: a reply text, or a switch item of a package. */
package com.oplus.voiceskill.model;

public class SkillResult {
    public final String text;
    public final String packageName;
    public final SkillItem item;

    SkillResult(String text, String packageName, SkillItem item) {
        this.text = text;
        this.packageName = packageName;
        this.item = item;
    }
}
