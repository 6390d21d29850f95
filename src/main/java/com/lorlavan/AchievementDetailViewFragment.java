/*
 * Shows one achievement full-screen. newInstance packs the achievement into the fragment's
 * arguments, onCreate unpacks it and builds the date formatters, and onCreateView inflates the
 * layout and binds it through AQuery. Unlocked achievements get their remote image, the unlocked
 * colours and an "Unlocked on" timestamp from formatDate and getDayOfMonthSuffix. Locked ones get
 * the placeholder image, the locked colours and the word "Locked". The close button finishes the
 * host activity, and the share button offers the current profile's page link to other apps.
 */
package com.lorlavan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.lorlavan.core.fragment.BBQBaseFragment;
import com.lorlavan.models.PlayGamesAchievement;
import com.lorlavan.models.Profile;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AchievementDetailViewFragment extends BBQBaseFragment{

    private static final String KEY_ACHIEVEMENT_ARG = "achievement_arg";

    /**
     * The three patterns split a date into "month day", the bare day number and a 12-hour time,
     * which formatDate joins back together with an ordinal suffix in between.
     */
    private SimpleDateFormat dateFormat1;
    private SimpleDateFormat dateFormat2;
    private SimpleDateFormat dateFormat3;

    private PlayGamesAchievement achievement;

    public AchievementDetailViewFragment() {

    }

    /**
     * The achievement travels as a Parcelable argument, so the system can rebuild the fragment
     * with the same data after recreation; the key matches what onCreate reads.
     */
    public static AchievementDetailViewFragment newInstance(PlayGamesAchievement achievement) {
        AchievementDetailViewFragment fragment = new AchievementDetailViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ACHIEVEMENT_ARG, achievement);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormat1 = new SimpleDateFormat("MMM d");
        dateFormat2 = new SimpleDateFormat("d");
        dateFormat3 = new SimpleDateFormat("h:mma");
        // The fragment must be created through newInstance so that this arguments bundle exists.
        achievement = getArguments().getParcelable(KEY_ACHIEVEMENT_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_achievement_detail, container, false);
        AQuery aQuery = new AQuery(view);

        aQuery.id(R.id.close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        aQuery.id(R.id.share).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the shared link from the signed-in profile's numeric id and hands it to a
                // chooser, so the user picks the receiving app.
                String profileId = String.valueOf(Profile.current(getActivity()).id);

                String profileUrl = "http://www.conference.example/profile.html?ID=" + profileId;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, profileUrl);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out my achievement progress at BABBQ 5!");
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        if (achievement.isUnlocked()) {
            // An unlocked achievement without an image URL falls back to the locked placeholder;
            // the two true flags let AQuery cache the image in memory and on file.
            if (achievement.unlockedImageUrl != null) {
                aQuery.id(R.id.image).image(achievement.unlockedImageUrl, true, true);
            } else {
                aQuery.id(R.id.image).image(R.drawable.img_achievement_locked);
            }
            aQuery.id(R.id.status_icon).image(R.drawable.ic_challenge_unlocked);
            aQuery.id(R.id.image_container).backgroundColorId(R.color.achievement_list_item_unlocked_background);
            aQuery.id(R.id.title_container).backgroundColorId(R.color.achievement_list_item_unlocked_title_background);
            aQuery.id(R.id.title).text(achievement.name);
            aQuery.id(R.id.timestamp).text("Unlocked on " + formatDate(achievement.activityDate()))
                    .textColorId(R.color.achievement_list_item_unlocked_background);
            aQuery.id(R.id.description).text(achievement.description);
        } else {
            aQuery.id(R.id.image).image(R.drawable.img_achievement_locked);
            aQuery.id(R.id.status_icon).image(R.drawable.ic_challenge_locked);
            aQuery.id(R.id.image_container).backgroundColorId(R.color.achievement_list_item_locked_background);
            aQuery.id(R.id.title_container).backgroundColorId(R.color.achievement_list_item_locked_title_background);
            aQuery.id(R.id.title).text(achievement.name);
            aQuery.id(R.id.timestamp).text("Locked").textColorId(R.color.achievement_list_item_locked_background);
            aQuery.id(R.id.description).text(achievement.description);
        }

        return view;
    }

    @Override
    public String getFragmentTitle() {
        return "";
    }

    /**
     * Example: 2 March, 14:05 gives "Mar 2" + "nd" + " at " + "2:05pm", which is "Mar 2nd at
     * 2:05pm". The replaceAll calls bind only to the time part and lower its AM/PM marker.
     */
    private String formatDate(Date date) {
        String prefix = dateFormat1.format(date);
        int day = Integer.parseInt(dateFormat2.format(date));
        String suffix = dateFormat3.format(date);
        return prefix + getDayOfMonthSuffix(day) + " at " + suffix
                .replaceAll("PM", "pm")
                .replaceAll("AM", "am");
    }


    /**
     * Days 11 to 13 take "th"; otherwise the last digit decides, so 1 and 21 give "st", 22 gives
     * "nd", 23 gives "rd", and 4 or 30 give "th".
     */
    private String getDayOfMonthSuffix(final int n) {
        String suffix;

        if (n >= 11 && n <= 13) {
            suffix = "th";
        } else {
            switch (n % 10) {
                case 1:
                    suffix = "st";
                    break;
                case 2:
                    suffix = "nd";
                    break;
                case 3:
                    suffix = "rd";
                    break;
                default:
                    suffix = "th";
                    break;
            }
        }
        return suffix;
    }
}
