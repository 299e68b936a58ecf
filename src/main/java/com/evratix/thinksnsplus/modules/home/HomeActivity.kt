package com.evratix.thinksnsplus.modules.home

import android.app.Activity

/** The app's home screen; its content is outside this code. */
class HomeActivity : Activity()
