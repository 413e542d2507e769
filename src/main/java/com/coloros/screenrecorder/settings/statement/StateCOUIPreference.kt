/*
 * Preference row that shows the statement text, with a system-audio variant when that is
 * supported. Its tail sentence holds a clickable privacy-link span. A click on that span is
 * debounced and then opens a statement page from another installed package, or falls back to
 * PageLauncher's privacy page. Failures in either step are only logged.
 */
package com.coloros.screenrecorder.settings.statement

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.coloros.screenrecorder.R
import com.coloros.screenrecorder.utils.AudioSupportChecker
import com.coloros.screenrecorder.utils.Log
import com.coloros.screenrecorder.utils.PackageUtils
import com.coloros.screenrecorder.utils.PageLauncher
import com.garberex.appcompat.preference.COUIPreference

class StateCOUIPreference : COUIPreference {
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs, defStyleAttr, -1)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        holder?.itemView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // When system audio is supported, the head text changes and the first content line becomes
        // visible; otherwise the layout's own values stay.
        if (AudioSupportChecker.isSystemAudioSupported()) {
            (holder?.findViewById(R.id.statement_head) as? TextView)?.setText(
                    R.string.instruction_introduction_sys_audio)
            (holder?.findViewById(R.id.statement_content_1) as? TextView)?.visibility = View.VISIBLE
        }
        val privacyTextView = holder?.findViewById(R.id.statement_tail) as TextView?
        val userCloudPrivacyLink = context.getString(R.string.statement_page_privacy_link)
        // The link text is formatted into the instruction string, and the span below finds it by
        // counting back from the end.
        val instruction = context.getString(R.string.instruction_explanation, userCloudPrivacyLink)
        val privacyLink = SpannableString(instruction)
        // The range assumes exactly one character follows the link. For an instruction of length
        // 40 and a link of length 10, the span covers [29, 39).
        privacyLink.setSpan(PrivacyLinkSpan(context), instruction.length - userCloudPrivacyLink.length - 1,
                instruction.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyTextView?.run {
            text = privacyLink
            // A transparent highlight keeps a tapped span from showing a coloured background.
            setHighlightColor(this@StateCOUIPreference.context.getColor(android.R.color.transparent))
            // LinkMovementMethod routes touches on the TextView to the ClickableSpan's onClick.
            movementMethod = LinkMovementMethod.getInstance()
        }
        super.onBindViewHolder(holder)
    }

    inner class PrivacyLinkSpan(private val context: Context) : ClickableSpan() {
        private val clickIntervalMillis = 500
        /**
         * A new span is created on every bind, so this debounce state lasts only for one binding.
         */
        private var lastClickTime = 0L

        override fun updateDrawState(textPaint: TextPaint) {
            super.updateDrawState(textPaint)
            textPaint.isUnderlineText = false
            textPaint.color = context.getColor(R.color.span_click_text_blue)
        }

        override fun onClick(view: View) {
            try {
                // Ignore repeated clicks within the interval
                if (System.currentTimeMillis() - lastClickTime < clickIntervalMillis) {
                    return
                }
                lastClickTime = System.currentTimeMillis()
                startPrivacyActivity(view.context)
            } catch (e: Exception) {
                Log.d("startRecord privacy activity failed")
            }
        }
    }

    private fun startPrivacyActivity(context: Context) {
        try {
            // Use the statement page of the bootreg package when it is present
            if (PackageUtils.isPackageInstalled(context, "com.coloros.bootreg")) {
                context.startActivity(Intent("com.coloros.bootreg.activity.statementpage").apply {
                    putExtra("statement_intent_flag", 2)
                    setPackage("com.coloros.bootreg")
                })
            } else {
                PageLauncher.getInstance().openPrivacyPage(context)
            }
        } catch (e: Exception) {
            Log.d("startPrivacyActivity err = $e")
        }
    }
}
