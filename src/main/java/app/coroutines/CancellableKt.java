/*
 * Starts a computation through an intercepted continuation and sends any failure during startup to
 * a continuation before rethrowing it. Both public starters follow one path. They wrap or
 * intercept with b_2, then pass a value built by n_2.a to an h_2 call, and send any throwable to
 * resumeWithFailure. The defaults bridge puts in a null handler when the mask says the argument
 * was left out, then delegates.
 */
package app.coroutines;

import ac.n_2;
import ac.o_2;
import ac.v_2;

import ec.d_2;

import fc.b_2;

import kotlinx.coroutines.internal.h_2;

import mc.l_2;
import mc.p_2;

public final class CancellableKt {
    /**
     * Wraps th with o_2.a and then n_2.a and passes it to continuation.g, then rethrows th. This
     * method therefore never returns normally, and a caller's catch block ends with the original
     * throwable propagating.
     */
    private static final void resumeWithFailure(d_2<?> continuation, Throwable th) {
        n_2.a_2 companion = n_2.o;
        continuation.g(n_2.a(o_2.a(th)));
        // sneakyThrow throws before it can return, so this throw only tells the compiler the path
        // ends. Callers see th itself, not a wrapper.
        throw sneakyThrow(th);
    }

    public static final void startCoroutineCancellable(d_2<? super v_2> continuation, d_2<?> continuation2) {
        try {
            // Interception uses the first continuation, but a failure here is reported to
            // continuation2. Any throwable from b_2.b or h_2.c lands in the catch below.
            d_2 intercepted = b_2.b(continuation);
            n_2.a_2 companion = n_2.o;
            h_2.c(intercepted, n_2.a(v_2.a), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(continuation2, th);
        }
    }

    public static final <R, T> void startCoroutineCancellableWithHandler(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R r, d_2<? super T> continuation, l_2<? super Throwable, v_2> onCancellation) {
        try {
            // b_2.a combines block, r and continuation before interception. A throwable from
            // combining, from intercepting or from h_2.b goes to continuation through
            // resumeWithFailure.
            d_2 intercepted = b_2.b(b_2.a(block, r, continuation));
            n_2.a_2 companion = n_2.o;
            h_2.b(intercepted, n_2.a(v_2.a), onCancellation);
        } catch (Throwable th) {
            resumeWithFailure(continuation, th);
        }
    }

    public static void startCoroutineCancellableWithHandler$default(p_2 block, Object obj, d_2 continuation, l_2 onCancellation, int i, Object obj2) {
        // Bit 2 of the mask means the handler argument was left out.
        if ((i & 4) != 0) {
            // Example: i = 4 or i = 5 clears the handler, while i = 0 or i = 2 keeps the one
            // passed in. obj2 is never read.
            onCancellation = null;
        }
        startCoroutineCancellableWithHandler(block, obj, continuation, onCancellation);
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
