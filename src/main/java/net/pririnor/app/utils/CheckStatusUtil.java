package net.pririnor.app.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * button状态工具类: enables a confirm button only while every registered field has text.
 */
public class CheckStatusUtil {

    private final List<EditText> mEdits = new ArrayList<>();
    private final ConfirmButtonStatusListener mListener;

    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkStatus();
        }
    };

    public CheckStatusUtil(Context context, ConfirmButtonStatusListener listener) {
        mListener = listener;
    }

    /**
     * Registers a field and re-checks at once. A field added again is kept only once.
     */
    public void addEd(EditText editText) {
        if (editText != null && !mEdits.contains(editText)) {
            mEdits.add(editText);
            editText.addTextChangedListener(mWatcher);
        }
        checkStatus();
    }

    /**
     * Tells the listener true when every registered field is non-empty, false otherwise.
     */
    public void checkStatus() {
        boolean enable = true;
        for (EditText editText : mEdits) {
            if (TextUtils.isEmpty(editText.getText())) {
                enable = false;
                break;
            }
        }
        if (mListener != null) {
            mListener.setConfirmButtonStatus(enable);
        }
    }

    public interface ConfirmButtonStatusListener {
        void setConfirmButtonStatus(boolean enable);
    }
}
