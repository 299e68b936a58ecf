/*
 * Opens the profile screen from any Context through start, carrying the caller's bundle as the
 * intent's extras.
 */
package com.evratix.thinksnsplus.modules.register.complete

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Where a new or returning user completes the profile; its content is outside this code. */
class CompleteUserInfoActivity : Activity() {
    companion object {
        fun start(context: Context, bundle: Bundle?) {
            val intent = Intent(context, CompleteUserInfoActivity::class.java)
            // With a null bundle the screen starts with no extras at all.
            if (bundle != null) intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
