// Stand-in for Anko's coroutine Ref, which no registry here serves: a weak reference that a
// coroutine dereferences, cancelling itself once the object is gone.
package org.jetbrains.anko.coroutines.experimental

import java.lang.ref.WeakReference
import kotlinx.coroutines.experimental.CancellationException

class Ref<out T : Any>(obj: T) {
    private val weakRef = WeakReference(obj)

    suspend operator fun invoke(): T = weakRef.get() ?: throw CancellationException("Referenced object is gone")
}

fun <T : Any> T.asReference(): Ref<T> = Ref(this)
