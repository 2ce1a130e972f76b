/*
 * Runs a two-argument block directly on the calling thread and feeds its outcome into a completion
 * or scope object. startCoroutineUndispatched sets up the context around the call and reports a
 * value or throwable to the wrapped completion. startCoroutineUninterceptedOrReturn passes the
 * scope itself to the block. It then returns the value settled by S, returns b_2.c(), or rethrows
 * a stored throwable.
 */
package app.coroutines;

import ac.n_2;
import ac.o_2;

import ec.d_2;
import ec.g_2;

import fc.b_2;

import gc.h_2;

import kotlinx.coroutines.internal.f0_2;
import kotlinx.coroutines.internal.y_2;

import mc.p_2;

import nc.b0_2;

import xc.u1_2;
import xc.u_2;

public final class UndispatchedKt {
    public static final <R, T> void startCoroutineUndispatched(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R r, d_2<? super T> continuation) {
        Object invoke;
        d_2 actualCompletion = h_2.a(continuation);
        try {
            g_2 context = continuation.getContext();
            // The value returned here goes back to f0_2.a in the finally block, so the context is
            // restored even when the block throws.
            Object updateThreadContext = f0_2.c(context, null);
            try {
                Object beforeCheckcastToFunctionOfArity = b0_2.d(block, 2);
                invoke = ((p_2) beforeCheckcastToFunctionOfArity).m(r, actualCompletion);
            } finally {
                f0_2.a(context, updateThreadContext);
            }
        } catch (Throwable th) {
            // A throwable from getContext, the context update, the arity check or the block itself
            // is reported to actualCompletion instead of propagating.
            n_2.a_2 companion = n_2.o;
            actualCompletion.g(n_2.a(o_2.a(th)));
            return;
        }
        // When invoke equals b_2.c(), no call to g is made here. Any other value, null included,
        // is passed to actualCompletion.g. A throwable from that g call is outside the try and
        // reaches the caller.
        if (invoke != b_2.c()) {
            actualCompletion.g(n_2.a(invoke));
        }
    }

    public static final <T, R> Object startCoroutineUninterceptedOrReturn(y_2<? super T> scopeCoroutine, R r, p_2<? super R, ? super d_2<? super T>, ? extends Object> block) {
        Object makeCompletingOnce;
        try {
            Object beforeCheckcastToFunctionOfArity = b0_2.d(block, 2);
            makeCompletingOnce = ((p_2) beforeCheckcastToFunctionOfArity).m(r, scopeCoroutine);
        } catch (Throwable th) {
            // A throwable from the block is stored in a u_2 instead of being thrown, so it still
            // passes through scopeCoroutine.S below.
            makeCompletingOnce = new u_2(th, false, 2, null);
        }
        // The assignment inside the condition replaces the block result with what S returns. If
        // that is u1_2.b, the method returns b_2.c(), just as when the block itself returned
        // b_2.c().
        if (makeCompletingOnce != b_2.c() && (makeCompletingOnce = scopeCoroutine.S(makeCompletingOnce)) != u1_2.b) {
            if (makeCompletingOnce instanceof u_2) {
                // Only a u_2 that comes back from S is rethrown. Its field a is the original
                // throwable, not a wrapper.
                throw sneakyThrow(((u_2) makeCompletingOnce).a);
            }
            return u1_2.h(makeCompletingOnce);
        }
        return b_2.c();
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
