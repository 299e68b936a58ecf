package com.evratix.thinksnsplus.modules.login

/** The login screen's presenter; only what registration shares with it is here. */
object LoginPresenter {
    /** Starts every generated user name, so that it never starts with a digit. */
    const val RANDOM_USERNAME_PREFIX = "ts"
}
