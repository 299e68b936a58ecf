/*
 * Keeps the login as one AuthBean, cached in memory and stored as Gson JSON in the private auth
 * preferences file, which is read once when the singleton is built. After that, authBean and
 * isLogin answer from the cache, and saveAuthBean updates the cache and the file together.
 */
package com.evratix.thinksnsplus.data.source.repository

import android.app.Application
import android.content.Context
import com.evratix.thinksnsplus.data.beans.AuthBean
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stored login.
 */
@Singleton
class AuthRepository @Inject constructor(context: Application) {
    private val prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE)
    private var cachedAuthBean: AuthBean? = prefs.getString(KEY_AUTH, null)?.let { Gson().fromJson(it, AuthBean::class.java) }

    val authBean: AuthBean?
        get() = cachedAuthBean

    val isLogin: Boolean
        get() = !cachedAuthBean?.token.isNullOrEmpty()

    /**
     * Stores the login; a new login replaces all that the last one stored.
     */
    fun saveAuthBean(authBean: AuthBean?, isNewLogin: Boolean) {
        cachedAuthBean = authBean
        val editor = prefs.edit()
        // Clearing first drops every key of the file, so nothing from the last account survives a
        // new login.
        if (isNewLogin) editor.clear()
        editor.putString(KEY_AUTH, Gson().toJson(authBean)).commit()
    }

    companion object {
        private const val KEY_AUTH = "auth_bean"
    }
}
