/*
 * A dialog with a title, a body text, save and no-save buttons and a checkbox, inflated from
 * dialog_sharewx with the WaitDialogStyle theme. Callers set texts and listeners through the
 * setters. The three public setContentView overrides do nothing, so the layout stays fixed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iflytek.enterprise.R;

public class ShareWxDialog extends Dialog {


    private TextView title;
    private TextView save;
    private TextView noSave;
    private CheckBox checkBox;
    private TextView content;

    public ShareWxDialog(Context context) {
        super(context, R.style.WaitDialogStyle);

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sharewx, null);
        title = (TextView) view.findViewById(R.id.title);
        save = (TextView) view.findViewById(R.id.save_tv);
        noSave = (TextView) view.findViewById(R.id.nosave_tv);
        content = (TextView) view.findViewById(R.id.content_tv);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // Goes through super, because this class's own setContentView overrides are empty.
        super.setContentView(view);
    }

    public void setTitleText(String text) {
        if (TextUtils.isEmpty(content.getText().toString())) {

        }
        title.setText(text);
    }

    /**
     * Empty, so a call here leaves the dialog_sharewx layout in place.
     */
    @Override
    public void setContentView(int layoutResID) {

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Override
    public void setContentView(View view) {

    }

    public void setSaveText(String text) {
        save.setText(text);
    }

    public void setNoSaveText(String text) {
        noSave.setText(text);
    }

    /**
     * The listener receives every change of the checkbox's checked state.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setNoSaveClickListener(View.OnClickListener onClickListener) {
        noSave.setOnClickListener(onClickListener);
    }

    public void setSaveClickListener(View.OnClickListener onClickListener) {
        save.setOnClickListener(onClickListener);
    }


}
