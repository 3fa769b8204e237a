package com.dorvolor.lettrix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dorvolor.lettrix.R;
import com.dorvolor.lettrix.adapter.ViewPagerAdapter;
import com.dorvolor.lettrix.common.Preferences;
import com.dorvolor.lettrix.model.OnBoardingBean;

import java.util.ArrayList;

/**
 * First-run tour: ViewPagerAdapter's three pages. Skip, or Done on the last page, records that the
 * tour was seen, so SplashActivity skips it from then on, and goes on to LoginActivity.
 */
public class OnBoardingTourActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager vpOnboarding;
    private Button btnNext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_tour);

        vpOnboarding = (ViewPager) findViewById(R.id.vpOnboarding);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        findViewById(R.id.tvSkip).setOnClickListener(this);

        // The adapter takes its page count from the list and the pages from its own arrays.
        ArrayList<OnBoardingBean> pages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pages.add(new OnBoardingBean());
        }
        vpOnboarding.setAdapter(new ViewPagerAdapter(this, pages));
        vpOnboarding.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                btnNext.setText(isLastPage() ? R.string.done : R.string.next);
            }
        });
    }

    private boolean isLastPage() {
        return vpOnboarding.getCurrentItem() == vpOnboarding.getAdapter().getCount() - 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext && !isLastPage()) {
            vpOnboarding.setCurrentItem(vpOnboarding.getCurrentItem() + 1);
            return;
        }
        Preferences.setOnboardingtour("1");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
