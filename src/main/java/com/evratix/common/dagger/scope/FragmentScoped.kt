/*
 * A Dagger scope: one instance of a marked binding per component that has the same scope.
 */
package com.evratix.common.dagger.scope

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class FragmentScoped
