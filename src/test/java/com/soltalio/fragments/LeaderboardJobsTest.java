/*
 * Drives the leaderboard screens, and the flag building and monster kills that feed them, end to
 * end through MapsActivity. Each test seeds database paths with write, signs a player up, logs in,
 * and then moves through the menus with fromMenu and tap, idling the looper after each step. The
 * test then checks stored counters with read, and checks what the board shows with rows(). rows()
 * lays out the shown board's RecyclerView at a fixed size and turns each row into "rank name
 * value". The @Before method runs first in every test and gives each test the same starting state.
 */
package com.soltalio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.soltalio.JobTest;
import com.soltalio.R;
import com.soltalio.activities.MainActivity;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.LatLngRT;
import com.soltalio.models.Leaderboard;
import com.soltalio.models.Monster;
import com.soltalio.models.ResetTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeaderboardJobsTest extends JobTest {

    /** Empty boards, and no week, month or year ends while these tests run. */
    @Before
    public void emptyBoards() {
        // Writing null to the board root leaves no rows from an earlier test, so each test's
        // expected rankings rest only on its own seeded rows.
        write("Leaderboard", null);
        ResetTime later = new ResetTime();
        later.setNextResetYearly(4102444800L);
        later.setNextResetMonthly(4102444800L);
        later.setNextResetWeekly(4102444800L);
        write("Utility/Rewards/ResetTime", later);
    }

    @Test
    public void builtFlagCountsOnTheBuiltFlagsBoard() {
        // Fay starts with no built flags, so a single build should take her weekly counter from 0
        // to 1, as the next assertion checks.
        String uid = signUp("fay@example.com", "pw1234", "Fay");
        readyToBuild(uid, 10);
        write("Leaderboard/MostBuiltFlags/MostInWeek/ann", row("Ann", 3));
        write("Leaderboard/MostBuiltFlags/MostInMonth/ann", row("Ann", 3));
        MapsActivity maps = logIn("fay@example.com", "pw1234");
        buildFlag(maps);
        assertEquals(1L, read("Player/" + uid + "/builtFlagsWeekly").getValue());

        fromMenu(maps, R.id.imgBtnMenuLeaderboard);
        tap(maps, R.id.leaderboard_btn_mostFlagbuilt);
        // Ann was seeded with 3 on the weekly and monthly boards, so Fay's single flag ranks her
        // second there.
        assertEquals(Arrays.asList("1 Ann 3", "2 Fay 1"), rows(maps));
        tap(maps, R.id.mostbuilt_btn_monthly);
        assertEquals(Arrays.asList("1 Ann 3", "2 Fay 1"), rows(maps));
        tap(maps, R.id.mostbuilt_btn_yearly);
        // Nothing was seeded on the yearly board, so Fay's one flag makes her its only row.
        assertEquals(Arrays.asList("1 Fay 1"), rows(maps));
    }

    /** Each board ranks by its own value, whatever the order of the players' keys. */
    @Test
    public void eachBoardRanksItsRowsByValue() {
        // The same three rows go onto every board under keys a, b and c. Key order gives Ann, Bob,
        // Cy, but value order gives Bob 9, Cy 5, Ann 2, so a board sorted by key would fail.
        String[] boards = {"AttackedFlags", "AttackedTowers", "MaxSpentGold", "DestroyedFlags", "DestroyedTowers",
                "MaxPlayerEXP", "MaxPlayerGainEXP"};
        for (String board : boards) {
            write("Leaderboard/" + board + "/a", row("Ann", 2));
            write("Leaderboard/" + board + "/b", row("Bob", 9));
            write("Leaderboard/" + board + "/c", row("Cy", 5));
        }
        signUp("gus@example.com", "pw1234", "Gus");
        MapsActivity maps = logIn("gus@example.com", "pw1234");
        fromMenu(maps, R.id.imgBtnMenuLeaderboard);
        int[] buttons = {R.id.leaderboard_btn_mostAttackedFlag, R.id.leaderboard_btn_towersattcked,
                R.id.leaderboard_btn_mostGoldSpent, R.id.leaderboard_btn_mostDestroyed_flags,
                R.id.leaderboard_btn_mostDestroyed_towers, R.id.leaderboard_btn_mostexp_players,
                R.id.leaderboard_btn_mostgainexp};
        // Back returns to the leaderboard menu before the next button, because tap looks the
        // button up in the fragment shown now.
        for (int button : buttons) {
            tap(maps, button);
            assertEquals(Arrays.asList("1 Bob 9", "2 Cy 5", "3 Ann 2"), rows(maps));
            maps.onBackPressed();
            idle();
        }
    }

    /** A full table drops its lowest row for a new flag builder and keeps the lowest count left. */
    @Test
    public void fullBuiltFlagsTableKeepsTheTopTen() {
        // The keys are p11 to p20 with counts 1 to 10, so p11 (P1, count 1) is the row a newcomer
        // with more flags pushes out.
        for (int i = 1; i <= 10; i++) {
            write("Leaderboard/MostBuiltFlags/MostInWeek/p" + (i + 10), row("P" + i, i));
        }
        // The weekly minimum matches the lowest seeded count. The monthly and yearly minimums of
        // 99 are higher than Hal's count, so Hal stays off those boards, which the last assertion
        // checks for the month.
        write("Leaderboard/CommonLeaderBoard/minimum_builtFlag_weekly", 1);
        write("Leaderboard/CommonLeaderBoard/minimum_builtFlag_monthly", 99);
        write("Leaderboard/CommonLeaderBoard/minimum_builtFlag_yearly", 99);
        String uid = signUp("hal@example.com", "pw1234", "Hal");
        // Starting at 4, one build gives Hal 5, which beats the lowest row's 1.
        write("Player/" + uid + "/builtFlagsWeekly", 4);
        readyToBuild(uid, 20);
        buildFlag(logIn("hal@example.com", "pw1234"));

        assertEquals(10, read("Leaderboard/MostBuiltFlags/MostInWeek").getChildrenCount());
        assertFalse(read("Leaderboard/MostBuiltFlags/MostInWeek/p11").exists());
        assertEquals(5L, read("Leaderboard/MostBuiltFlags/MostInWeek/" + uid + "/builtFlagsWeekly").getValue());
        // With P1 (1) gone, the lowest count left is P2's 2, and that becomes the stored weekly
        // minimum.
        assertEquals(2L, read("Leaderboard/CommonLeaderBoard/minimum_builtFlag_weekly").getValue());
        assertFalse(read("Leaderboard/MostBuiltFlags/MostInMonth/" + uid).exists());
    }

    /** A kill puts the player on both exp boards; a full gained-exp board drops its lowest row. */
    @Test
    public void monsterKillCountsOnTheExpBoards() throws InterruptedException {
        // Keys p29 down to p20 get values 1 to 10, so p29 holds the lowest value and is the row
        // expected to go.
        for (int i = 1; i <= 10; i++) {
            write("Leaderboard/MaxPlayerGainEXP/p" + (30 - i), row("P" + i, i));
        }
        write("Leaderboard/CommonLeaderBoard/minimum_playerGainedExp", 1);
        String uid = signUp("kim@example.com", "pw1234", "Kim");
        write("Player/" + uid + "/level", 19);
        readyToBuild(uid, 40);
        MapsActivity maps = logIn("kim@example.com", "pw1234");
        // Picks the visible monster with the lowest current hp, so the fight is as short as the
        // map allows.
        Marker weakest = null;
        for (Marker marker : maps.getDottedCircleMarkerMap().values()) {
            if (marker.getTag() instanceof Monster && marker.isVisible() && (weakest == null
                    || ((Monster) marker.getTag()).getCurrentHp() < ((Monster) weakest.getTag()).getCurrentHp())) {
                weakest = marker;
            }
        }
        // Nothing else within 20 m of it, or a tap asks which of them is meant.
        for (Marker other : maps.getDottedCircleMarkerMap().values()) {
            // Hides any marker within 20 m of the target and keeps hidden markers hidden. The
            // target itself stays visible.
            other.setVisible(other == weakest || other.isVisible()
                    && SphericalUtil.computeDistanceBetween(other.getPosition(), weakest.getPosition()) >= 20);
        }
        maps.onMarkerClick(weakest);
        // The attack button lives in the dialog that the marker tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.attack_button).performClick();
        // The fight runs on a timer thread, a round a second.
        for (long end = System.currentTimeMillis() + 30000; ((Monster) weakest.getTag()).getCurrentHp() > 0
                && System.currentTimeMillis() < end; ) {
            // Polls for up to 30 s. Each pass sleeps 50 ms, then idles the main looper so work
            // posted by the fight's timer runs, until the monster's hp reaches 0.
            Thread.sleep(50);
            idle();
        }
        // One more idle runs whatever the last round posted before the boards are read.
        idle();
        assertEquals(10, read("Leaderboard/MaxPlayerGainEXP").getChildrenCount());
        assertFalse(read("Leaderboard/MaxPlayerGainEXP/p29").exists());

        fromMenu(maps, R.id.imgBtnMenuLeaderboard);
        tap(maps, R.id.leaderboard_btn_mostexp_players);
        // The exp board was seeded empty, so Kim is its only row, and her shown value must equal
        // her stored exp.
        assertEquals(Arrays.asList("1 Kim " + read("Player/" + uid + "/exp").getValue()), rows(maps));
        maps.onBackPressed();
        idle();
        tap(maps, R.id.leaderboard_btn_mostgainexp);
        // The gained-exp board keeps ten rows, so only the top row is checked: Kim with her stored
        // gain.
        assertEquals("1 Kim " + read("Player/" + uid + "/playerGainExp").getValue(), rows(maps).get(0));
    }

    /** The screens nothing opens yet still inflate. */
    @Test
    public void unreachableScreensInflate() {
        // setup() drives the activity through create, start and resume, so it has a container to
        // host fragments.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment screen : new Fragment[]{new KingdomProfileFragment(), new MessageFragment(),
                new MostDestroyedFragment(), new LeaderbordFragment()}) {
            // commitNow runs the transaction at once, so the fragment's view exists when the next
            // line checks it.
            host.getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment_layout, screen).commitNow();
            assertNotNull(screen.getView());
        }
    }

    /** A row with every board's value set to value. */
    private static Leaderboard row(String name, int value) {
        // The uid is set to the name, so a seeded row needs no separate id.
        Leaderboard row = new Leaderboard();
        row.setPlayerName(name);
        row.setPlayerUid(name);
        row.setAttackedFlags(value);
        row.setAttackedTowers(value);
        row.setSpentGold(value);
        row.setDestroyedFlag(value);
        row.setDestroyedTowers(value);
        row.setPlayerExp(value);
        row.setPlayerGainedExp(value);
        row.setBuiltFlagsYearly(value);
        row.setBuiltFlagsMonthly(value);
        row.setBuiltFlagsWeekly(value);
        row.setBuiltFlagsAllTime(value);
        return row;
    }

    /** Wood and leather for a flag, at a place of its own away from the city. */
    private static void readyToBuild(String uid, double place) {
        // Five wood and five leather are stocked for the flag. Both location fields use the same
        // point, with place as both latitude and longitude: place 10 gives (10, 10).
        write("Player/" + uid + "/wood", 5);
        write("Player/" + uid + "/leather", 5);
        write("Player/" + uid + "/location", new LatLngRT(place, place));
        write("Player/" + uid + "/lastJumpLocation", new LatLngRT(place, place));
    }

    private static void tap(MapsActivity maps, int id) {
        // The id is looked up in the view of the fragment shown now, so tap only reaches buttons
        // on the current screen.
        shown(maps).getView().findViewById(id).performClick();
        idle();
    }

    /** Map button, hammer, build, then the first structure of the build menu: the flag. */
    private static void buildFlag(MapsActivity maps) {
        fromMenu(maps, R.id.imgBtnMenuHammer);
        tap(maps, R.id.imgBtnBuild);
        ListView builds = (ListView) shown(maps).getView().findViewById(R.id.listview_build);
        // Builds row 0's view straight from the adapter and clicks it as position 0, with no
        // layout of the ListView needed.
        builds.performItemClick(builds.getAdapter().getView(0, null, builds), 0, 0);
        idle();
    }

    /** The rows the shown board lists: rank, name and value. */
    private static List<String> rows(MapsActivity maps) {
        // A RecyclerView creates child rows only when laid out, so the list is measured and laid
        // out at 480 by 1600 first. Only rows that fit that height are returned.
        RecyclerView list = recycler(shown(maps).getView());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        // A list that is not VISIBLE yields an empty result, whatever rows it holds.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.row_leaderboard_rank) + " " + text(row, R.id.row_leaderboard_name) + " "
                    + text(row, R.id.row_leaderboard_value));
        }
        return rows;
    }

    private static RecyclerView recycler(View view) {
        // Searches depth first and returns the first RecyclerView found, or null when the tree
        // holds none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // The id must name a TextView inside row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
