/*
 * Opens the rule screen through start, passing the rule's type as a string extra under KEY_TYPE,
 * and the screen reads it back by the same key.
 */
package com.evratix.thinksnsplus.modules.register.rule

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Shows one of the app's rule texts, chosen by type; its content is outside this code. */
class UserRuleActivity : Activity() {
    companion object {
        const val KEY_TYPE = "type"

        fun start(context: Context, type: String) {
            context.startActivity(Intent(context, UserRuleActivity::class.java).putExtra(KEY_TYPE, type))
        }
    }
}
