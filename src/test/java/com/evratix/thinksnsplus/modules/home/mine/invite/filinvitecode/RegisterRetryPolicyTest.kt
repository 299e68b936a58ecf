/*
 * Checks RegisterRetryPolicy under retryWhen. After a NameExistException or an IOException, the
 * source is subscribed again five times, six in all, before that same error arrives. Any other
 * error arrives after the first subscription.
 */
package com.evratix.thinksnsplus.modules.home.mine.invite.filinvitecode

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class RegisterRetryPolicyTest {

    /** How often the source was subscribed to before the error came through, and the error (unwrapped). */
    private fun run(error: Throwable): Pair<Int, Throwable?> {
        var subscriptions = 0
        val thrown = runCatching {
            // toBlocking().first() rethrows the error but wraps a checked one such as IOException,
            // hence the cause taken on return.
            Observable.defer { subscriptions++; Observable.error<Any>(error) }.retryWhen(RegisterRetryPolicy()).toBlocking().first()
        }.exceptionOrNull()
        return subscriptions to (thrown?.cause ?: thrown)
    }

    @Test
    fun retriesTakenNamesAndNetworkErrorsFiveTimesOthersNever() {
        val taken = FillInviteCodePresenter.NameExistException()
        assertEquals(6 to taken, run(taken))
        val network = IOException()
        assertEquals(6 to network, run(network))
        val other = IllegalStateException()
        val (subscriptions, thrown) = run(other)
        assertEquals(1, subscriptions)
        assertSame(other, thrown)
    }
}
