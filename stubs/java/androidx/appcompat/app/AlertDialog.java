// Stand-in for androidx.appcompat.app.AlertDialog: an android.app.AlertDialog, whose Builder hands its settings to the framework dialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence[] items;
        private int checkedItem;
        private DialogInterface.OnClickListener itemListener;
        private CharSequence positiveText, negativeText, neutralText;
        private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        /**
         * A list with one checked item; a click reports the item's index and leaves the dialog open.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context);
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            // Unlike the library, which shows a message in place of the list and keeps a custom
            // view beside it, here the list appears together with any message and replaces the
            // view from setView.
            if (items != null) {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (checkedItem >= 0) {
                    list.setItemChecked(checkedItem, true);
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(dialog, position);
                        }
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            return dialog;
        }
    }
}
