/* Stand-in for the voice-skill SDK's SkillItem: one switch shown and spoken by the assistant. */
package com.oplus.voiceskill.model;

public class SkillItem {
    public final String id;
    public final String title;
    public final boolean checked;
    public final String detail;
    public final String speech;

    public SkillItem(String id, String title, boolean checked, String detail, String speech) {
        this.id = id;
        this.title = title;
        this.checked = checked;
        this.detail = detail;
        this.speech = speech;
    }
}
