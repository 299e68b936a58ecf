/*
 * Supplies Dagger with the view passed in at construction wherever FillInviteCodeContract.View is
 * needed.
 */
package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import dagger.Module
import dagger.Provides

@Module
class FillInviteCodePresenterModule(private val view: FillInviteCodeContract.View) {
    @Provides
    fun provideView(): FillInviteCodeContract.View = view
}
