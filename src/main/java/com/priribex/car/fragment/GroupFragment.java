/*
 * Hosts RidersLobbyFragment and RidersGroupFragment in one container and switches between them
 * with a radio group. Each child is created and added on its first selection. Later selections
 * only hide the other child and show it, so both keep their state once built. The first radio
 * button and the lobby are selected before the listener is attached.
 */
package com.priribex.car.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.priribex.car.R;
import com.priribex.car.base.BaseFragment;

public class GroupFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

    private View mView;
    private RadioGroup mRadio;
    /**
     * Both children stay null until first selected; select uses null to choose between adding and
     * showing.
     */
    private RidersLobbyFragment mLobbyFragment;
    private RidersGroupFragment mGroupFragment;

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_group, container,false);
        initView();
        setListener();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView() {
        mRadio = (RadioGroup) mView.findViewById(R.id.rg_group_radio);
        // The lobby is shown and its button checked before setListener runs, so this setChecked
        // does not call select a second time.
        select(0);
        RadioButton btn = (RadioButton) mRadio.getChildAt(0);
        btn.setChecked(true);
    }

    private void setListener() {
        mRadio.setOnCheckedChangeListener(this);
    }

    /**
     * Uses the index of the checked child rather than checkedId: the first button maps to 0
     * (lobby) and the second to 1 (group).
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton btn = (RadioButton) mRadio.getChildAt(i);
            if(btn.isChecked()){
                select(i);
                break;
            }
        }
    }

    /**
     * Each call hides any existing children, then adds or shows the requested one in the same
     * transaction; an index other than 0 or 1 leaves both hidden.
     */
    private void select(int i){
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragment(transaction);
        switch (i){
            case 0:
                if(mLobbyFragment == null){
                    mLobbyFragment = RidersLobbyFragment.newInstance(getContext());
                    transaction.add(R.id.fl_group_fragment, mLobbyFragment);
                }else{
                    transaction.show(mLobbyFragment);
                }
                break;
            case 1:
                if(mGroupFragment == null){
                    mGroupFragment = RidersGroupFragment.newInstance(getContext());
                    transaction.add(R.id.fl_group_fragment, mGroupFragment);
                }else{
                    transaction.show(mGroupFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Children not yet created are skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if(mGroupFragment != null){
            transaction.hide(mGroupFragment);
        }
        if(mLobbyFragment != null){
            transaction.hide(mLobbyFragment);
        }
    }

}
