/*
 * A note-entry dialog with a text field and a confirm button. newInstance creates and records the
 * instance, setMessage can prefill the field, and showDialog shows it. onCreate then looks up the
 * views and wires up the confirm button and the surrounding layout. Confirm hands the typed text
 * to the listener without closing the dialog, while a tap on the layout dismisses it.
 */
package com.priribex.car.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.utils.KeyBoardUtil;

public class NotesDialog extends Dialog {

    private static NotesDialog mDialog;
    private TextView mYes;
    private String sContent;
    private onYesOnclickListener mYesOnclickListener;
    private EditText mEditText;
    /**
     * Kept for the KeyBoardUtil call in getContent.
     */
    private Context mContext;
    private RelativeLayout mLayout;
    public void setYesOnclickListener(onYesOnclickListener onYesOnclickListener) {
        this.mYesOnclickListener = onYesOnclickListener;
    }

    public interface onYesOnclickListener{
        void onYesClick(String content);

    }

    public static NotesDialog newInstance(Context context){
      mDialog = new NotesDialog(context);
        return mDialog;
    }




    public NotesDialog(Context context) {
        super(context, R.style.ordinaryDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_notes);
        this.setCanceledOnTouchOutside(false);
        initView();
        initEvent();
        setListener();
    }

    private void setListener() {

        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the static instance, which is this dialog when it was created through
                // newInstance.
                mDialog.dismiss();
            }
        });
    }

    private void initEvent() {
        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mYesOnclickListener!=null){
                    mYesOnclickListener.onYesClick(getContent());
                }
            }
        });
    }

    /**
     * Calls KeyBoardUtil with the field before reading it; an empty field yields an empty string,
     * which is passed on untrimmed.
     */
    private String getContent() {

        KeyBoardUtil.closeKeyBord(mEditText,mContext);
        return mEditText.getText().toString();
    }

    private void initView() {
        mYes = findViewById(R.id.tv_notes_confirm);
        mEditText = findViewById(R.id.et_notes_content);
        mLayout = findViewById(R.id.rl_notes_layout);
        // setMessage is read here during onCreate, so it must be called before the first show; the
        // cursor goes after the prefilled text, e.g. at index 5 for "hello".
        if (sContent!=null){
            mEditText.setText(sContent);
            mEditText.setSelection(sContent.length());
        }
    }


    public NotesDialog setMessage(String message){
        this.sContent = message;
        return mDialog;
    }


    public NotesDialog showDialog(){
        mDialog.show();
        return mDialog;
    }

}
