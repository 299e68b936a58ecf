/*
 * Supplies Dagger with the view given at construction wherever VipContract.View is needed.
 */
package com.evratix.thinksnsplus.modules.home.mine.vip

import dagger.Module
import dagger.Provides

@Module
class VipPresenterModule(private val view: VipContract.View) {
    @Provides
    fun provideView(): VipContract.View = view
}
