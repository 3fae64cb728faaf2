package coroutines.context

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Named marker object, compared by identity.
 */
class ThreadContextMarker(val symbol: String) {
    override fun toString(): String = "<$symbol>"
}

/**
 * The thread-context values saved for the n ThreadContextElements of a context, in fold order.
 * index counts the elements stored so far.
 */
class ThreadContextState(val context: CoroutineContext, n: Int) {
    val values = arrayOfNulls<Any?>(n)
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    var index = 0

    operator fun component1(): CoroutineContext = context
}
