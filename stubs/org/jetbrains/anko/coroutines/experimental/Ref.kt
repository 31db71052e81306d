// Stand-in for Anko's coroutine Ref (Anko is not served): a weak reference that cancels the
// coroutine once its object is gone.
package org.jetbrains.anko.coroutines.experimental

import java.lang.ref.WeakReference
import kotlinx.coroutines.experimental.CancellationException

class Ref<out T : Any>(obj: T) {
    private val weakRef = WeakReference(obj)

    suspend operator fun invoke(): T = weakRef.get() ?: throw CancellationException("Referenced object is gone")
}

fun <T : Any> T.asReference(): Ref<T> = Ref(this)
