/*
 * Settings host activity for the open-source notice page, reusing a tagged fragment that the
 * fragment manager already holds.
 */
package com.coloros.screenrecorder.settings.opensource

import androidx.fragment.app.Fragment

import com.coloros.screenrecorder.settings.base.BaseSettingsActivity

class RecordOpenSourceActivity : BaseSettingsActivity() {

    override fun createFragment(): Fragment {
        val fragment = supportFragmentManager.findFragmentByTag(getFragmentTag())
        // A found fragment of any other type yields a new OpenSourceFragment.
        return fragment as? OpenSourceFragment ?: OpenSourceFragment()
    }

    override fun getFragmentTag(): String {
        return ""
    }
}
