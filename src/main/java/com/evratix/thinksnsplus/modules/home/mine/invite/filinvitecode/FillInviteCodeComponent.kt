/*
 * Dagger component, scoped to one screen, that injects FillInviteCodeActivity using AppComponent's
 * bindings and the view supplied by FillInviteCodePresenterModule.
 */
package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.thinksnsplus.base.AppComponent
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [FillInviteCodePresenterModule::class])
interface FillInviteCodeComponent {
    fun inject(activity: FillInviteCodeActivity)
}
