package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welmerex.gaea.client.os.ProcessModeHandler;

/**
 * A page's text input field.
 */
public class InputTextView extends EditText implements ProcessModeHandler {

    public static final int VIEW_TYPE = 160;

    public InputTextView(Context context) {
        super(context);
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * The return key of the engine keyboard: runs the field's editor action (go, search, next,
     * send or done), as the system keyboard's action key would.
     */
    public void handleReturnKey() {
        int action = getImeOptions() & EditorInfo.IME_MASK_ACTION;
        onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }
}
