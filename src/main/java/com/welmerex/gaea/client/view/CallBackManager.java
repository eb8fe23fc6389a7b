package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.view.View;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The page elements that wait for an answer from the network. An answer is given only to an
 * element still waiting (one that left its page meanwhile is removed and gets none).
 */
public class CallBackManager {

    private static final CallBackManager sInstance = new CallBackManager();

    private final Set<View> waiting_ = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<View, Boolean>()));

    public static CallBackManager getInstance() {
        return sInstance;
    }

    public void put(View view) {
        waiting_.add(view);
    }

    public void remove(View view) {
        waiting_.remove(view);
    }

    public boolean contains(View view) {
        return waiting_.contains(view);
    }
}
