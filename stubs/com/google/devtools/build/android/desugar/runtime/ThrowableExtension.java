// Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
// which Android's desugaring tool adds to apps built for old API levels; the JVM here has it all natively.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    /** Prints the throwable and its causes and suppressed exceptions to System.err. */
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
