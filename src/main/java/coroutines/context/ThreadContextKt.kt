/*
 * Saves and restores thread-local state for the ThreadContextElements found in a CoroutineContext.
 * prepareThreadContext folds the context with CountElements, which yields 0 when there is no such
 * element, the element itself when there is one, and a count when there are more. It then installs
 * each element's value and returns what the matching restore needs. The return value is either the
 * NO_THREAD_ELEMENTS marker, one element's old value, or a ThreadContextState holding every
 * element and its old value. updateThreadContext takes that result and restores each element.
 */
package coroutines.context

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.ThreadContextElement

/**
 * Identity-compared sentinel that lets updateThreadContext skip all work when prepareThreadContext
 * found no elements.
 */
private val NO_THREAD_ELEMENTS: ThreadContextMarker = ThreadContextMarker("NO_THREAD_ELEMENTS")

fun updateThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return

    // Restores run from the last element back to the first, so nested values are undone in reverse
    // of the order UpdateState applied them.
    if (oldState is ThreadContextState) {
        var i = oldState.elements.size
        if (--i >= 0) {
            while (true) {
                val key = oldState.elements[i]!!
                key.restoreThreadContext(context, oldState.values[i])
                if (--i < 0) {
                    return
                }
            }
        }
    } else {
        // A non-state oldState means exactly one element was counted, so the first
        // ThreadContextElement in the fold is that element.
        @Suppress("UNCHECKED_CAST")
        val fold = context.fold(null as ThreadContextElement<*>?, FindElement.INSTANCE) as ThreadContextElement<Any?>
        fold.restoreThreadContext(context, oldState)
    }
}

fun prepareThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // A non-null oldState skips counting and is reused directly as the count or single element.
    val state = oldState ?: context.fold(0, CountElements.INSTANCE)!!
    return when {
        state === 0 -> NO_THREAD_ELEMENTS
        state is Int -> {
            // UpdateState fills the preallocated arrays in fold order, so ThreadContextState must
            // be sized to the count from CountElements.
            context.fold(ThreadContextState(context, state), UpdateState.INSTANCE)
        }
        else -> (state as ThreadContextElement<*>).updateThreadContext(context)
    }
}

/**
 * Fold step that counts ThreadContextElements without allocating in the common cases, e.g.
 * elements A, B, C give 0 → A → 2 → 3.
 */
private class CountElements private constructor() : Lambda<Any?>(2), (Any?, CoroutineContext.Element) -> Any? {

    override fun invoke(p1: Any?, p2: CoroutineContext.Element): Any? {
        var out = p1;
        if (p2 is ThreadContextElement<*>) {
            // A non-Int accumulator is the single element seen so far, so it counts as 1 and the
            // next element makes 2.
            val n = (p1 as? Int) ?: 1

            out = if (n == 0) p2 else Integer.valueOf(n + 1)
        }

        return out
    }

    companion object {
        val INSTANCE = CountElements()
    }

}

/**
 * Fold step that keeps the first ThreadContextElement and ignores every later element.
 */
private class FindElement private constructor() : Lambda<Any?>(2), (Any?, CoroutineContext.Element) -> Any? {

    override fun invoke(p1: Any?, p2: CoroutineContext.Element): Any? {
        var out: ThreadContextElement<*>? = p1 as ThreadContextElement<*>?
        if (out == null && p2 is ThreadContextElement<*>) {
            out = p2
        }

        return out
    }

    companion object {
        val INSTANCE = FindElement()
    }

}

private class UpdateState private constructor() : Lambda<Any?>(2), (Any?, CoroutineContext.Element) -> Any? {

    /**
     * Applies each element's new value in fold order, storing the returned old value and the
     * element at the same index, then advances the index.
     */
    override fun invoke(p1: Any?, p2: CoroutineContext.Element): Any? {
        val state = p1 as ThreadContextState;

        if (p2 is ThreadContextElement<*>) {
            val oldValue = p2.updateThreadContext(state.component1())
            val index = state.index
            state.values[index] = oldValue
            @Suppress("UNCHECKED_CAST")
            state.elements[index] = p2 as ThreadContextElement<Any?>

            state.index = index + 1
        }

        return state
    }

    companion object {
        val INSTANCE = UpdateState()
    }

}
