/*
 * Robolectric tests that sign players up, log them in to get a MapsActivity, and drive the menu,
 * the house marker and the period-end payout through the JobTest helpers. Each test seeds database
 * paths with write before the login that reads them. Each test then checks the shown fragment, the
 * started intents or values read back. The @Before method writes a reset record whose three times
 * all equal LATER; the payout test overwrites it with past weekly and yearly times, so the next
 * login performs the reset.
 */
package com.soltalio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.soltalio.JobTest;
import com.soltalio.R;
import com.soltalio.fragments.BuildCraftMenuFragment;
import com.soltalio.fragments.ChatsRoomsFragment;
import com.soltalio.fragments.InventoryFragment;
import com.soltalio.fragments.LeaderboardFragment;
import com.soltalio.fragments.MenuFragment;
import com.soltalio.fragments.MessagesRoomsFragment;
import com.soltalio.fragments.PortionFragment;
import com.soltalio.fragments.ProfileFragment;
import com.soltalio.fragments.SkillsFragment;
import com.soltalio.fragments.TradingBuyFragment;
import com.soltalio.fragments.TradingFragment;
import com.soltalio.fragments.TravelFragment;
import com.soltalio.models.LatLngRT;
import com.soltalio.models.Leaderboard;
import com.soltalio.models.ResetTime;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

public class MenuJobsTest extends JobTest {

    /**
     * Seconds value that noResetDue writes as the yearly, monthly and weekly reset time; the
     * payout test keeps it as the monthly time and asserts it comes back unchanged.
     */
    private static final long LATER = 4102444800L;

    @Before
    public void noResetDue() {
        // Arguments go yearly, monthly, weekly. This runs before each test, so a test that wants a
        // reset must overwrite the record before it logs in.
        write("Utility/Rewards/ResetTime", resetTime(LATER, LATER, LATER));
    }

    @Test
    public void menuOpensEachScreenAndBackReturnsToTheMap() {
        signUp("ida@example.com", "pw1234", "Ida");
        MapsActivity maps = logIn("ida@example.com", "pw1234");
        // buttons and screens are parallel: the button at index i must lead to the screen at index
        // i. imgBtnMenuHelp appears twice because it opens a dialog; the branch below picks sell
        // for index 9 (TradingFragment) and buy for index 10 (TradingBuyFragment).
        int[] buttons = {R.id.imgBtnMenuHammer, R.id.imgBtnMenuMessage, R.id.imgBtnMenuProfile, R.id.imgBtnMenuMap,
                R.id.imgBtnMenuPortions, R.id.imgBtnMenuChat, R.id.imgBtnMenuShield, R.id.imgBtnMenuExperienceBook,
                R.id.imgBtnMenuLeaderboard, R.id.imgBtnMenuHelp, R.id.imgBtnMenuHelp};
        Class<?>[] screens = {BuildCraftMenuFragment.class, MessagesRoomsFragment.class, ProfileFragment.class,
                TravelFragment.class, PortionFragment.class, ChatsRoomsFragment.class, InventoryFragment.class,
                SkillsFragment.class, LeaderboardFragment.class, TradingFragment.class, TradingBuyFragment.class};
        // Opening the menu hides menuLayout, and it stays GONE until the menu's own back button at
        // the end.
        click(maps, R.id.btnMap);
        assertEquals(View.GONE, maps.findViewById(R.id.menuLayout).getVisibility());
        for (int i = 0; i < buttons.length; i++) {
            tap(maps, buttons[i]);
            if (buttons[i] == R.id.imgBtnMenuHelp) {
                int choice = screens[i] == TradingFragment.class ? R.id.tradepost_btn_sell : R.id.tradepost_btn_buy;
                ShadowDialog.getLatestDialog().findViewById(choice).performClick();
                idle();
            }
            assertEquals(screens[i], shown(maps).getClass());
            // Back must return to MenuFragment, because the next pass taps its button inside the
            // menu's view.
            maps.onBackPressed();
            idle();
            assertEquals(MenuFragment.class, shown(maps).getClass());
        }
        // Leaving the menu must empty the whole back stack, so no screen stays stacked behind the
        // map.
        tap(maps, R.id.imgBtnBackMenu);
        assertEquals(0, maps.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, maps.findViewById(R.id.menuLayout).getVisibility());
    }

    @Test
    public void mainActivityShowsResourcesAndOpensTheMenu() {
        // Built with no sign-up or login. The resource panel starts visible and becomes INVISIBLE,
        // not GONE, once the menu opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.resourcePan).getVisibility());
        click(main, R.id.btnMap);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.resourcePan).getVisibility());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_fragment_layout) instanceof MenuFragment);
    }

    @Test
    public void houseOpensTheHouseScreenAndItsExitReturnsToTheMap() {
        String uid = signUp("jo@example.com", "pw1234", "Jo");
        // The wood and a single known point, used as both location and lastJumpLocation, are
        // written before login, so the build starts from that point.
        write("Player/" + uid + "/wood", 20);
        write("Player/" + uid + "/location", new LatLngRT(30, 30));
        write("Player/" + uid + "/lastJumpLocation", new LatLngRT(30, 30));
        MapsActivity maps = logIn("jo@example.com", "pw1234");
        click(maps, R.id.btnMap);
        tap(maps, R.id.imgBtnMenuHammer);
        tap(maps, R.id.imgBtnBuild);
        ListView builds = (ListView) shown(maps).getView().findViewById(R.id.listview_build);
        // Clicks the third build entry (position and id 2); the loop below then looks for its
        // result as a marker titled House.
        builds.performItemClick(builds.getAdapter().getView(2, null, builds), 2, 2);
        // Advances the main looper clock by 1.8 seconds, so work posted with a delay also runs
        // before the markers are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));

        // Keeps the last marker titled House. If there is none, house stays null and getPosition
        // below throws.
        Marker house = null;
        for (Marker marker : maps.getMap().getMarkers()) {
            house = "House".equals(marker.getTitle()) ? marker : house;
        }
        // Nothing spawned at the house's door, or a tap asks which of them is meant.
        for (Marker spawn : maps.getDottedCircleMarkerMap().values()) {
            // computeDistanceBetween returns metres, so every spawn marker under 20 m from the
            // house is hidden, while the rest keep their own visibility.
            spawn.setVisible(SphericalUtil.computeDistanceBetween(spawn.getPosition(), house.getPosition()) >= 20 && spawn.isVisible());
        }
        // The handler is called directly, and the intent it starts is read back from the
        // activity's shadow.
        maps.onMarkerClick(house);
        Intent toHouse = shadowOf(maps).getNextStartedActivity();
        assertEquals(HouseActivity.class.getName(), toHouse.getComponent().getClassName());
        // The house screen is built from that same intent, so whatever it carries reaches
        // HouseActivity.
        HouseActivity inside = Robolectric.buildActivity(HouseActivity.class, toHouse).setup().get();
        click(inside, R.id.exitlayout);
        assertTrue(inside.isFinishing());
    }

    /** A week and a year end: their leaders are paid by rank, their boards start again, the month goes on. */
    @Test
    public void periodEndPaysTheLeadersAndStartsTheBoardAgain() {
        String ann = signUp("ann@example.com", "pw1234", "Ann");
        String bob = signUp("bob@example.com", "pw1234", "Bob");
        String cy = signUp("cy@example.com", "pw1234", "Cy");
        // signUp returns uids in no known order, so ranked decides which one is first; first gets
        // 5 weekly flags and second gets 2.
        String[] built = ranked(ann, bob);
        String first = built[0];
        String second = built[1];
        write("Leaderboard/MostBuiltFlags/MostInWeek/" + first, row(first, 5));
        write("Leaderboard/MostBuiltFlags/MostInWeek/" + second, row(second, 2));
        // cy leads only the year and month boards, so its payout reflects the year reset while its
        // month row must survive.
        write("Leaderboard/MostBuiltFlags/MostInYear/" + cy, row(cy, 7));
        write("Leaderboard/MostBuiltFlags/MostInMonth/" + cy, row(cy, 7));
        // the gold-spent and player-exp boards, as the trading post and a kill write them; the lower uid leads
        String[] gold = ranked(signUp("dee@example.com", "pw1234", "Dee"), signUp("eve@example.com", "pw1234", "Eve"));
        String[] exp = ranked(signUp("fay@example.com", "pw1234", "Fay"), signUp("gus@example.com", "pw1234", "Gus"));
        for (int i = 0; i < 2; i++) {
            // Scores fall with i: i = 0 gives 300 gold and 900 exp, i = 1 gives 100 of each, so
            // index 0 of each pair leads.
            write("Leaderboard/MaxSpentGold/" + gold[i], Map.of("playerUid", gold[i], "spentGold", 300 - 200 * i));
            write("Leaderboard/MaxPlayerEXP/" + exp[i], Map.of("playerUid", exp[i], "playerExp", 900 - 800 * i));
        }
        long now = System.currentTimeMillis() / 1000;
        // The week ended an hour ago and the year 100 days ago (86400 seconds a day). The month
        // stays at LATER and is not due.
        long weekEnd = now - 3600;
        long yearEnd = now - 100 * 86400;
        write("Utility/Rewards/ResetTime", resetTime(yearEnd, LATER, weekEnd));

        // The reset runs on the login of a fresh player who holds no board row, so none of the
        // payouts below land on that player.
        signUp("dan@example.com", "pw1234", "Dan");
        logIn("dan@example.com", "pw1234");

        // Weekly first place gets 2000 coins and 2000 mana, and second place gets 1000 coins; cy
        // gets 2000 coins as year leader.
        assertEquals(2000L, read("Player/" + first + "/coins").getValue());
        assertEquals(2000L, read("Player/" + first + "/mana").getValue());
        assertEquals(1000L, read("Player/" + second + "/coins").getValue());
        assertEquals(2000L, read("Player/" + cy + "/coins").getValue());
        // Due boards are removed whole, while the month board, which is not due, keeps cy's row.
        assertFalse(read("Leaderboard/MostBuiltFlags/MostInWeek").exists());
        assertFalse(read("Leaderboard/MostBuiltFlags/MostInYear").exists());
        assertTrue(read("Leaderboard/MostBuiltFlags/MostInMonth/" + cy).exists());
        // On the gold and exp boards, the leader gets 2000 coins and the runner-up gets 1000 mana.
        for (String[] board : new String[][]{gold, exp}) {
            assertEquals(2000L, read("Player/" + board[0] + "/coins").getValue());
            assertEquals(1000L, read("Player/" + board[1] + "/mana").getValue());
        }
        assertFalse(read("Leaderboard/MaxSpentGold").exists());
        assertFalse(read("Leaderboard/MaxPlayerEXP").exists());
        ResetTime next = read("Utility/Rewards/ResetTime").getValue(ResetTime.class);
        // The week moves on exactly 604800 seconds from the old end rather than from now.
        assertEquals(weekEnd + 7 * 86400, next.getNextResetWeekly());
        assertEquals(LATER, next.getNextResetMonthly());
        // The next year is one calendar year after the old end in the default time zone, so leap
        // days count.
        Calendar yearOn = Calendar.getInstance();
        yearOn.setTimeInMillis(yearEnd * 1000);
        yearOn.add(Calendar.YEAR, 1);
        assertEquals(yearOn.getTimeInMillis() / 1000, next.getNextResetYearly());
    }

    /** The two uids, the lower first. */
    private static String[] ranked(String one, String other) {
        // Compares in String order, not sign-up order. Equal uids yield the same pair either way.
        return one.compareTo(other) < 0 ? new String[]{one, other} : new String[]{other, one};
    }

    private static ResetTime resetTime(long yearly, long monthly, long weekly) {
        ResetTime resetTime = new ResetTime();
        resetTime.setNextResetYearly(yearly);
        resetTime.setNextResetMonthly(monthly);
        resetTime.setNextResetWeekly(weekly);
        return resetTime;
    }

    /**
     * All three counts take the same value, so the board path the row is written under decides
     * which count matters.
     */
    private static Leaderboard row(String uid, int flags) {
        Leaderboard row = new Leaderboard();
        row.setPlayerUid(uid);
        row.setBuiltFlagsWeekly(flags);
        row.setBuiltFlagsMonthly(flags);
        row.setBuiltFlagsYearly(flags);
        return row;
    }

    /**
     * Unlike click, which is given the activity, tap looks the id up inside the shown fragment's
     * view.
     */
    private static void tap(MapsActivity maps, int id) {
        shown(maps).getView().findViewById(id).performClick();
        idle();
    }
}
