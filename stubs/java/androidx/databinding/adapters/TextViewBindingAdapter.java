// Stand-in for the androidx data binding runtime's TextViewBindingAdapter: sets text and reports edits to inverse bindings.
package androidx.databinding.adapters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

import java.util.Map;
import java.util.WeakHashMap;

public class TextViewBindingAdapter {

    private static final Map<TextView, TextWatcher> sWatchers = new WeakHashMap<>();

    public interface BeforeTextChanged {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }

    public interface OnTextChanged {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface AfterTextChanged {
        void afterTextChanged(Editable s);
    }

    /**
     * Leaves the view alone when it already shows this text, so the cursor stays where it is.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        // Only the characters are compared, so Spanned text that differs only in styling is
        // skipped. The library sets Spanned text unless equals matches.
        if (text == null ? oldText.length() == 0 : TextUtils.equals(text, oldText))
            return;
        view.setText(text);
    }

    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    /**
     * Replaces the watcher an earlier call put on the view.
     */
    public static void setTextWatcher(TextView view, final BeforeTextChanged before, final OnTextChanged on,
                                      final AfterTextChanged after, final InverseBindingListener textAttrChanged) {
        // A watcher is added even when all the callbacks are null. The library then only removes
        // the old watcher.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int afterCount) {
                if (before != null)
                    before.beforeTextChanged(s, start, count, afterCount);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int beforeCount, int count) {
                if (on != null)
                    on.onTextChanged(s, start, beforeCount, count);
                if (textAttrChanged != null)
                    textAttrChanged.onChange();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (after != null)
                    after.afterTextChanged(s);
            }
        };
        TextWatcher oldWatcher = sWatchers.put(view, watcher);
        if (oldWatcher != null)
            view.removeTextChangedListener(oldWatcher);
        view.addTextChangedListener(watcher);
    }
}
