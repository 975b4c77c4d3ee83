/*
 * Name-editing dialog whose text watcher keeps only letters, digits and the characters in
 * allowedSymbols, and caps the text at maxLength characters. setRenameText trims preset text to
 * the same limit, and getRenameText returns the field's text as it stands. The sure and cancel
 * actions come from the caller through setSureListener and setCancelListener. The delete button
 * clears the field, and the watcher accepts empty text.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.enterprise.R;

public class RenameDialog extends Dialog {
    private static final String TAG = RenameDialog.class.getSimpleName();
    private EditText renameEdit;
    private Button deleteButton;
    private TextView sureText, cancelText, renameTitleText;
    /**
     * The 15-character limit shared by setRenameText's truncation and the watcher's trim.
     */
    private int maxLength = 15;
    /**
     * Symbols that are kept. afterTextChanged deletes a character
     * only if it is not a letter, not a digit and not listed here.
     */
    String allowedSymbols = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    public RenameDialog(Context context) {
        super(context, R.style.WaitDialogStyle);
        initViews();
        bindListeners();
    }

    private void initViews() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_rename, null);
        renameEdit = dialogView.findViewById(R.id.rename_et);
        deleteButton = dialogView.findViewById(R.id.delete_btn);
        cancelText = dialogView.findViewById(R.id.cancel_tv);
        sureText = dialogView.findViewById(R.id.sure_tv);
        renameTitleText = dialogView.findViewById(R.id.renametv);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(dialogView);
    }

    public void setRenameTitle(String title) {
        this.renameTitleText.setText(title+"");
    }

    public String getRenameText() {
        return renameEdit.getText().toString();
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameEdit.setText("");
            }
        });
        renameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                int curPosition = s.length();
                SpannableString sp = new SpannableString(s);
                Selection.setSelection(sp, curPosition);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //限定只能输入字母、数字（含中文）及 allowedSymbols 中列出的符号。
                int index = renameEdit.getSelectionStart();
                // Every character before the cursor is examined, so pasted text is checked whole;
                // deleting one re-enters this watcher for the rest. Character.isLetter also
                // accepts CJK characters.
                for (int i = index - 1; i >= 0; i--) {
                    // contains tests for plain characters, so the brackets and backslash in the
                    // string are allowed too. Example: with "ab" typed and then a space, the
                    // cursor is at 3; index 2 is a space, which is neither a letter, a digit nor
                    // in the list, so it is deleted.
                    if (!Character.isDigit(s.charAt(i)) && !Character.isLetter(s.charAt(i)) && !allowedSymbols.contains(s.charAt(i) + "")) {
                        s.delete(i, i + 1);
                        break;
                    }
                }
                // 限定只能输入15个字符
                String content = s.toString();
                int len = content.length();
                if (AppConstants.enableLog) {
                    Log.d(TAG, "len:"+len);
                }
                // Each pass removes only the last character, not the one at the cursor. The
                // deletion re-runs this watcher, so pasted text that is too long is trimmed one
                // character at a time: 18 characters takes three passes to reach 15.
                if (len > maxLength) {
                    s.delete(len - 1, len);
                }
            }
        });
    }

    public void setRenameText(String text) {
        // Only the first 15 characters are kept. setText then runs the watcher, which filters the
        // characters before the cursor. A null argument throws at length().
        if (text.length()>maxLength){
            renameEdit.setText(text.substring(0,maxLength));
        }else {
            renameEdit.setText(text);
        }
    }

    /**
     * The caller's listener is attached as is; nothing here dismisses the dialog, so the listener
     * must do that if needed.
     */
    public void setSureListener(android.view.View.OnClickListener l) {
        sureText.setOnClickListener(l);
    }

    public void setCancelListener(android.view.View.OnClickListener l) {
        cancelText.setOnClickListener(l);
    }
}
