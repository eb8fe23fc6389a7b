package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The script engine of one page (Rhino, interpreted): its global scope, and the context that runs
 * script in it.
 */
public class JScript {

    private final Scriptable scope_;
    private final ScriptContext context_ = new ScriptContext();

    public JScript() {
        Context cx = enter();
        try {
            scope_ = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    public Scriptable getScope() {
        return scope_;
    }

    public ScriptContext getContext() {
        return context_;
    }

    /** Runs script text in the page's scope. */
    public class ScriptContext {
        /**
         * Evaluates script and returns its value as a script object, e.g. "({\"a\":1})" gives an
         * object with a = 1.
         */
        public Object callFunction(String script) {
            Context cx = enter();
            try {
                return cx.evaluateString(scope_, script, "page", 1, null);
            } finally {
                Context.exit();
            }
        }
    }
}
