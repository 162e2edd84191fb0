/*
 * Turns a main-screen tab position into a new fragment: 0 gives MainFragment, 1 InfoFragment, 2
 * OrderFragment and 3 UserFragment.
 */
package com.valtavia.wxl.chargingpro.base;

import androidx.fragment.app.Fragment;

import com.valtavia.wxl.chargingpro.fragment.InfoFragment;
import com.valtavia.wxl.chargingpro.fragment.MainFragment;
import com.valtavia.wxl.chargingpro.fragment.OrderFragment;
import com.valtavia.wxl.chargingpro.fragment.UserFragment;

public class FragmentFactory {

    /**
     * Each call builds a new instance, and a position outside 0 to 3 matches no case and returns
     * null.
     */
    public static Fragment createForMain(int position, String type){
        Fragment fragment=null;
        switch (position){
            case 0:
                fragment=new MainFragment();
                break;
            case 1:
                fragment=new InfoFragment();
                break;
            case 2:
                fragment=new OrderFragment();
                break;
            case 3:
                fragment=new UserFragment();
                break;
        }
        return fragment;
    }
}
