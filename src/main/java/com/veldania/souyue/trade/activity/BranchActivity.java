/*
 * Shows the branch list: a top bar titled with the branch string shows only its left button, and
 * on a fresh start a BranchFragment is placed into the layout's branch_content container. The left
 * button and system back both leave with the right_out exit animation, and the right button does
 * nothing.
 */
package com.veldania.souyue.trade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.veldania.souyue.R;
import com.veldania.souyue.trade.fragment.BranchFragment;
import com.veldania.souyue.trade.ui.helper.NaviBarHelper;

public class BranchActivity extends FragmentActivity implements NaviBarHelper.OnTopNaviBarClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_branch_fragment_content);
        NaviBarHelper navi = new NaviBarHelper(this, getString(R.string.branch));
        navi.showLeft();
        navi.setListener(this);
        // BranchFragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added in code, not declared in the layout. trade_branch_fragment_content
        // must contain R.id.branch_content for the add to succeed. A recreated activity gets its
        // fragment back from the saved state.
        if (savedInstanceState == null) {
            BranchFragment bf = new BranchFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.branch_content,bf);
            // commit schedules the add instead of running it at once, so the fragment's views
            // appear after onCreate returns.
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onLeftClick(View v) {
        finish();
        overridePendingTransition(0, R.anim.right_out);
    }

    @Override
    public void onRightClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.right_out);
    }
}
