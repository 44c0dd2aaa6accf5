/*
 * Handles an Rx error by logging one fixed debug line and discarding the Throwable.
 */
package it.fenbezo.managers

import android.util.Log

import io.reactivex.functions.Consumer

internal object LastVersionErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.d("test", "last version error...")
    }
}
