package com.lorlavan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lorlavan.models.PlayGamesAchievement;

public class AchievementDetailActivity extends FragmentActivity {

    public static final String KEY_ACHIEVEMENT_ARG = "achievement_arg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_detail);

        Intent intent = getIntent();
        PlayGamesAchievement achievement = intent.getParcelableExtra(KEY_ACHIEVEMENT_ARG);

        FragmentManager fm = getSupportFragmentManager();
        // Hosts the detail fragment in the activity's content root and passes the achievement on
        // exactly as the list screen parcelled it. After a recreation the manager restores it.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(android.R.id.content, AchievementDetailViewFragment.newInstance(achievement))
                    .commit();
        }
    }
}
