/*
 * Narrows the return types of DeleteFriendDialog's setters to OrdinaryDialog, so calls chain from
 * newInstance to showDialog without casts. Each override delegates to super and returns this.
 */
package com.priribex.car.view;

import android.content.Context;

/**
 * The app's two-button confirm dialog: DeleteFriendDialog's layout and behaviour, with setters
 * that return this dialog. Neither button dismisses it; the listeners call dismiss themselves.
 */
public class OrdinaryDialog extends DeleteFriendDialog {

    /**
     * These empty subinterfaces let callers name the listener types through OrdinaryDialog. Any
     * implementation is still a DeleteFriendDialog listener.
     */
    public interface onYesOnclickListener extends DeleteFriendDialog.onYesOnclickListener {
    }

    public interface onNoOnclickListener extends DeleteFriendDialog.onNoOnclickListener {
    }

    public static OrdinaryDialog newInstance(Context context) {
        return new OrdinaryDialog(context);
    }

    public OrdinaryDialog(Context context) {
        super(context);
    }

    @Override
    public OrdinaryDialog setMessage1(String message) {
        super.setMessage1(message);
        return this;
    }

    @Override
    public OrdinaryDialog setMessage2(String message) {
        super.setMessage2(message);
        return this;
    }

    @Override
    public OrdinaryDialog setConfirm(String confirm) {
        super.setConfirm(confirm);
        return this;
    }

    @Override
    public OrdinaryDialog setCancel(String cancel) {
        super.setCancel(cancel);
        return this;
    }

    @Override
    public OrdinaryDialog showDialog() {
        // Calls Dialog.show directly instead of super.showDialog, then returns this for chaining.
        show();
        return this;
    }
}
