/*
 * Each error from the source becomes either a timer, whose tick makes retryWhen resubscribe, or
 * that same error, which ends the stream.
 */
package com.evratix.rxerrorhandler.functions

import java.io.IOException
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Func1

/**
 * For retryWhen: after a network error, or an error that extraReTryCondition accepts, resubscribes
 * after delayMillis, at most maxRetries times; any other error, or one more, is passed on.
 */
open class RetryWithInterceptDelay(private val delayMillis: Int, private val maxRetries: Int) :
        Func1<Observable<out Throwable>, Observable<*>> {

    open fun extraReTryCondition(throwable: Throwable?): Boolean = false

    override fun call(errors: Observable<out Throwable>): Observable<*> {
        // Counts every retried error seen by this call: with maxRetries 3, the fourth IOException
        // is passed on. The increment only runs for a retriable error, so other errors never use
        // up a retry.
        var retryCount = 0
        return errors.flatMap { throwable ->
            if ((throwable is IOException || extraReTryCondition(throwable)) && ++retryCount <= maxRetries) {
                Observable.timer(delayMillis.toLong(), TimeUnit.MILLISECONDS)
            } else {
                Observable.error<Long>(throwable)
            }
        }
    }
}
