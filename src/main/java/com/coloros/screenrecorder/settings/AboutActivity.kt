/*
 * Settings host activity that looks up its fragment by tag in the fragment manager and creates a
 * new AboutFragment only when none is found.
 */
package com.coloros.screenrecorder.settings

import androidx.fragment.app.Fragment

import com.coloros.screenrecorder.settings.base.BaseSettingsActivity

class AboutActivity : BaseSettingsActivity() {

    override fun createFragment(): Fragment {
        val fragment = supportFragmentManager.findFragmentByTag(getFragmentTag())
        return fragment ?: AboutFragment()
    }

    override fun getFragmentTag(): String {
        return ""
    }
}
