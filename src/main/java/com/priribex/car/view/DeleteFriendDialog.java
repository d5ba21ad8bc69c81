/*
 * A two-button confirmation dialog with up to two message lines. Callers create it with
 * newInstance, set texts and listeners through chained setters, and then call showDialog. The
 * texts are only held in fields until onCreate runs on the first show, which copies them into the
 * views found in the layout. A tap on either button is passed to its registered listener and does
 * nothing else, so closing the dialog is left to the caller.
 */
package com.priribex.car.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priribex.car.R;

public class DeleteFriendDialog extends Dialog {

    /**
     * Holds the instance made by the latest newInstance call; the chained setters and showDialog
     * return and show this one, which is not necessarily the receiver.
     */
    private static DeleteFriendDialog mDialog;
    private TextView mYes ,mNo;
    private TextView mContent1 , mContent2;
    private String sContent1 ,sContent2;
    private onYesOnclickListener mYesOnclickListener;
    private onNoOnclickListener mNoOnclickListener;
    private String sYes ,sNo;

    public void setNoOnclickListener(onNoOnclickListener onNoOnclickListener) {
        this.mNoOnclickListener = onNoOnclickListener;
    }

    public void setYesOnclickListener(onYesOnclickListener onYesOnclickListener) {
        this.mYesOnclickListener = onYesOnclickListener;
    }

    public interface onYesOnclickListener{
        void onYesClick();
    }

    public interface onNoOnclickListener{
        void onNoClick();
    }


    public static DeleteFriendDialog newInstance(Context context){
      mDialog = new DeleteFriendDialog(context);
        return mDialog;
    }




    public DeleteFriendDialog(Context context) {
        super(context, R.style.ordinaryDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_friend);
        // Touches outside the window do not cancel the dialog.
        this.setCanceledOnTouchOutside(false);
        // The views must be looked up first because initData and initEvent both use them.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing, and the dialog stays open in either
                // case.
                if (mYesOnclickListener!=null){
                    mYesOnclickListener.onYesClick();
                }
            }
        });
        mNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoOnclickListener!=null){
                    mNoOnclickListener.onNoClick();
                }
            }
        });
    }

    /**
     * A null field leaves the layout's own text in place; because this runs from onCreate, values
     * set after the first show are never applied.
     */
    private void initData() {
        if (sContent1!=null){
            mContent1.setText(sContent1);
        }
        if (sContent2!=null){
            mContent2.setText(sContent2);
            // The second line is made visible only when a second message was given.
            mContent2.setVisibility(View.VISIBLE);
        }
        if (sYes!=null){
            mYes.setText(sYes);
        }
        if (sNo!=null){
            mNo.setText(sNo);
        }
    }

    private void initView() {
        mYes = findViewById(R.id.tv_ordinary_confirm);
        mNo = findViewById(R.id.tv_ordinary_cancel);
        mContent1 = findViewById(R.id.tv_ordinary_content1);
        mContent2 = findViewById(R.id.tv_ordinary_content2);
    }


    /**
     * Returns the instance stored by newInstance, so chaining assumes the dialog was created
     * through it.
     */
    public DeleteFriendDialog setMessage1(String message){
        this.sContent1 = message;
        return mDialog;
    }
    public DeleteFriendDialog setMessage2(String message){
        this.sContent2 = message;
        return mDialog;
    }

    public DeleteFriendDialog setConfirm(String confirm){
        this.sYes = confirm;
        return mDialog;
    }

    public DeleteFriendDialog setCancel(String cancel){
        this.sNo = cancel;
        return mDialog;
    }

    public DeleteFriendDialog showDialog(){
        mDialog.show();
        return mDialog;
    }

}
