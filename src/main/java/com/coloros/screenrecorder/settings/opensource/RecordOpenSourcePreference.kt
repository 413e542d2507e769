/*
 * Preference row that fills a TextView with the text of a bundled raw notice resource. Each bind
 * reads the resource on a new background thread. The result is posted back through a Handler
 * created on the binding thread, so the view is only touched there.
 */
package com.coloros.screenrecorder.settings.opensource

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.coloros.screenrecorder.R
import com.garberex.appcompat.preference.COUIPreference

import java.io.BufferedReader
import java.io.InputStreamReader

class RecordOpenSourcePreference : COUIPreference {
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs, defStyleAttr, -1)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        // The height wraps its content so the row grows to fit the full notice text.
        holder?.itemView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val openSourceContent = holder?.findViewById(R.id.open_source_content) as TextView?
        val handler = Handler()
        Thread(Runnable {
            val noticeTxt: CharSequence = getNoticeText()
            handler.post {
                openSourceContent?.text = noticeTxt
            }
        }).start()
    }

    // The bundled notice file is GBK encoded
    private fun getNoticeText(): CharSequence {
        val stringBuffer = StringBuffer("")
        context.resources.openRawResource(R.raw.notice).use { inputStream ->
            InputStreamReader(inputStream, "gbk").use { reader ->
                val bufferedReader = BufferedReader(reader)
                while (true) {
                    // readLine drops line terminators, so each line gets a newline added back, and
                    // the result ends with one.
                    val line = bufferedReader.readLine() ?: break
                    stringBuffer.append(line)
                    stringBuffer.append("\n")
                }
            }
        }
        return stringBuffer.toString()
    }

    companion object
}
