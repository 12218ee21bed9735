/*
 * Drives the trading post screens end to end: players are signed up and given coins, goods and
 * stored offers through the database helpers. One player then logs in and opens the Sell or Buy
 * screen from the help menu, and each test clicks through it before reading the database back.
 * Static helpers fill the sell form, build offer values, find a stored offer by seller uid and
 * item name, find a list row by seller display name, and buy through the confirm dialog. The
 * fields sam, tia and bo are set only by market, so tests that read them must call it first.
 */
package com.soltalio.fragments;

import static com.soltalio.fragments.InventoryJobsTest.inventory;
import static com.soltalio.fragments.InventoryJobsTest.rows;
import static com.soltalio.fragments.InventoryJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.soltalio.JobTest;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.BuySellInventory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TradingJobsTest extends JobTest {

    /**
     * Uids returned by signUp in market; they stay null in tests that do not call it.
     */
    private String sam, tia, bo;

    /** The menu's help icon, then Sell or Buy in its dialog; returns the screen. */
    static View tradingPost(MapsActivity maps, int choice) {
        fromMenu(maps, R.id.imgBtnMenuHelp);
        // The help icon opens a dialog, and clicking the given button in the latest dialog picks
        // Sell or Buy; idling lets the screen come up before the shown fragment's view is taken.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
        return shown(maps).getView();
    }

    static void choose(View screen, int spinner, String choice) {
        AdapterView<?> choices = screen.findViewById(spinner);
        // The loop does not stop at a match, so with duplicate texts the last match stays
        // selected; with no match the spinner keeps its current selection.
        for (int i = 0; i < choices.getCount(); i++) {
            if (choices.getItemAtPosition(i).toString().equals(choice)) {
                choices.setSelection(i);
            }
        }
    }

    static void sell(View screen, String item, String quantity, String price, String base) {
        // Both spinners are set by their displayed text before the two fields are typed and Sell
        // is clicked; an empty quantity string leaves the field blank.
        choose(screen, R.id.trading_spinner_item, item);
        choose(screen, R.id.trading_spinner_price, base);
        ((EditText) screen.findViewById(R.id.trading_edit_quantity)).setText(quantity);
        ((EditText) screen.findViewById(R.id.trading_edit_price)).setText(price);
        screen.findViewById(R.id.trading_btn_sell).performClick();
        idle();
    }

    static BuySellInventory offer(String sellerUid, String seller, String name, String type, String itemId,
                                  int quantity, int price, String base) {
        // The status is left unset; callers that need one, such as "sell", set it themselves.
        BuySellInventory offer = new BuySellInventory();
        offer.setSellerUid(sellerUid);
        offer.setPlayerName(seller);
        offer.setInventoryName(name);
        offer.setInventoryType(type);
        // The root key is the lowercased name, so "Sword" gives "sword", the key under which these
        // tests keep that item in a player's inventory.
        offer.setRootKey(name.toLowerCase());
        offer.setInventoryId(itemId);
        offer.setQuantity(quantity);
        offer.setBase_price(price);
        offer.setBase_InventoryName(base);
        return offer;
    }

    /** The stored offer of that seller and item, or null. */
    static DataSnapshot stored(String sellerUid, String name) {
        // Scans every offer under TradingPost and returns the first whose seller uid and item name
        // both match exactly; the match is case-sensitive, so "wood" and "Wood" differ.
        for (DataSnapshot child : read("TradingPost").getChildren()) {
            BuySellInventory offer = child.getValue(BuySellInventory.class);
            if (offer.getSellerUid().equals(sellerUid) && offer.getInventoryName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    static String status(String sellerUid, String name) {
        // The offer must be stored: with none, stored returns null and this call throws a
        // NullPointerException.
        return stored(sellerUid, name).getValue(BuySellInventory.class).getInventoryStatus();
    }

    /** The row of that seller's item on the buy screen, as the list shows it. */
    static View row(View buyScreen, String seller, String name) {
        ListView list = buyScreen.findViewById(R.id.tradepost_list_buyitems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BuySellInventory offer = (BuySellInventory) list.getAdapter().getItem(i);
            // Matches on the seller's display name, not the uid, so if two sellers share a name
            // the first listed wins.
            if (offer.getPlayerName().equals(seller) && offer.getInventoryName().equals(name)) {
                // Builds a new row view on each call, with no view to recycle, so clicks go
                // through the adapter's own handlers.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no offer " + name);
    }

    static void buy(View row) {
        row.findViewById(R.id.buy_inventory_btn_buy).performClick();
        idle();
        // The buy button must open a confirm dialog; the assertion fails the test if none is
        // showing, and only the positive button completes the purchase.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sam offers his sword for 30 gold and Tia 3 wood for 2 stone; Bo, with these coins, opens the Buy screen. */
    private View market(String tag, int coins) {
        // The tag prefixes each email so every test signs up its own accounts, and it also
        // prefixes the sword's unique id, e.g. "a-sam-sword".
        sam = signUp(tag + "sam@example.com", "pw1234", "Sam");
        tia = signUp(tag + "tia@example.com", "pw1234", "Tia");
        bo = signUp(tag + "bo@example.com", "pw1234", "Bo");
        // Sam starts with 5 coins, and Bo with the given coins and 5 stone, so a 30 gold sale
        // leaves Sam 35 and Bo his coins minus 30.
        write("Player/" + sam + "/coins", 5);
        write("Player/" + bo + "/coins", coins);
        write("Player/" + bo + "/stone", 5);
        Map<String, Object> sword = new HashMap<>();
        sword.put("name", "Sword");
        sword.put("type", "WEAPON");
        sword.put("imageName", "sword");
        sword.put("upgradeable", true);
        sword.put("inventoryStatus", "sell");
        sword.put("uniqueId", tag + "-sam-sword");
        sword.put("mainOwnerUId", sam);
        // Sam's sword is a one-element list at index 0, already marked "sell", carrying the same
        // unique id as the Sword offer, which is how a purchase finds it.
        write("PlayerInventories/" + sam + "/sword", Arrays.asList(sword));
        BuySellInventory sold = offer(tia, "Tia", "stone", "stackable", "", 1, 1, "Wood");
        sold.setInventoryStatus("sell");
        // Three offers at indexes 0 to 2: Sam's sword for 30 Gold, Tia's 3 wood for 2 Stone, and
        // Tia's stone whose status is already "sell".
        write("TradingPost", Arrays.asList(
                offer(sam, "Sam", "Sword", "equippable", tag + "-sam-sword", 1, 30, "Gold"),
                offer(tia, "Tia", "wood", "stackable", "", 3, 2, "Stone"), sold));
        return tradingPost(logIn(tag + "bo@example.com", "pw1234"), R.id.tradepost_btn_buy);
    }

    @Test
    public void sellPutsOffersOnTheTradingPost() {
        String uid = signUp("sal@example.com", "pw1234", "Sal");
        write("Player/" + uid + "/wood", 10);
        MapsActivity maps = logIn("sal@example.com", "pw1234");
        View screen = tradingPost(maps, R.id.tradepost_btn_sell);
        // The sword is sold with an empty quantity; the test relies on a sword at index 0 of Sal's
        // inventory that it never writes itself.
        sell(screen, "Sword", "", "30", "Gold");
        sell(screen, "wood", "4", "2", "Stone");

        BuySellInventory sword = stored(uid, "Sword").getValue(BuySellInventory.class);
        assertEquals(Arrays.asList("pending", "equippable", "Sal", 30, "Gold"), Arrays.asList(sword.getInventoryStatus(),
                sword.getInventoryType(), sword.getPlayerName(), sword.getBase_price(), sword.getBase_InventoryName()));
        // The offer points at the sold sword by its unique id, and that inventory entry is marked
        // "sell" and no longer listed in the inventory screen.
        assertEquals(read("PlayerInventories/" + uid + "/sword/0/uniqueId").getValue(), sword.getInventoryId());
        assertEquals("sell", read("PlayerInventories/" + uid + "/sword/0/inventoryStatus").getValue());
        assertFalse(rows(inventory(maps)).contains("Sword Level 1"));

        BuySellInventory wood = stored(uid, "wood").getValue(BuySellInventory.class);
        assertEquals(Arrays.asList("pending", "stackable", 4), Arrays.asList(wood.getInventoryStatus(),
                wood.getInventoryType(), wood.getQuantity()));
        // Selling 4 of 10 wood takes them at once, leaving 6, before anyone buys.
        assertEquals(6L, read("Player/" + uid + "/wood").getValue());
    }

    @Test
    public void buyMovesTheGoodsAndThePrice() {
        View screen = market("a", 100);
        ListView list = screen.findViewById(R.id.tradepost_list_buyitems);
        // Only two of the three stored offers are listed; Tia's stone, marked "sell", is left out.
        assertEquals(2, list.getAdapter().getCount());
        View row = row(screen, "Sam", "Sword");
        assertEquals("By Sam", text(row.findViewById(R.id.buy_inventory_txt_playername)));
        assertEquals("30 Gold", text(row.findViewById(R.id.buy_inventory_txt_baseRate)));

        screen.findViewById(R.id.buy_tradepost_info).performClick();
        idle();
        ViewGroup balance = ShadowDialog.getLatestDialog().findViewById(R.id.tradepost_info_lin_balance);
        // The info dialog's balance rows are checked by position; the "100" is the coin count
        // market gave Bo.
        assertEquals("Mana", text(((ViewGroup) balance.getChildAt(2)).getChildAt(1)));
        assertEquals("100", text(((ViewGroup) balance.getChildAt(4)).getChildAt(2)));

        buy(row);
        // Worked through: Bo pays 30 of 100 coins and keeps 70, Sam gets 5 + 30 = 35, and Bo's
        // spent gold on the leaderboard is that 30.
        assertEquals(35L, read("Player/" + sam + "/coins").getValue());
        assertEquals(70L, read("Player/" + bo + "/coins").getValue());
        assertEquals(30L, read("Leaderboard/MaxSpentGold/" + bo + "/spentGold").getValue());
        assertFalse(read("PlayerInventories/" + sam).hasChild("sword"));
        // Sam's only sword leaves his inventory and arrives at Bo's index 1, keeping its unique
        // id, with Sam as previous owner, Bo as owner and status "open".
        Map<?, ?> bought = (Map<?, ?>) read("PlayerInventories/" + bo + "/sword/1").getValue();
        assertEquals(Arrays.asList("a-sam-sword", sam, bo, "open"), Arrays.asList(bought.get("uniqueId"),
                bought.get("previousOwnersUIds"), bought.get("mainOwnerUId"), bought.get("inventoryStatus")));
        // The bought offer turns to "sell", while Tia's unbought wood stays "pending" and her
        // stone keeps "sell".
        assertEquals("sell", status(sam, "Sword"));
        assertEquals("pending", status(tia, "wood"));
        assertEquals("sell", status(tia, "stone"));

        buy(row(screen, "Tia", "wood"));
        // 3 wood for 2 stone: Bo gets 3 wood and keeps 5 - 2 = 3 stone, and Tia, who was given no
        // stone, ends with 2.
        assertEquals(3L, read("Player/" + bo + "/wood").getValue());
        assertEquals(3L, read("Player/" + bo + "/stone").getValue());
        assertEquals(2L, read("Player/" + tia + "/stone").getValue());
        // Both bought offers drop out, emptying the list.
        assertEquals(0, list.getAdapter().getCount());

        // closed, the screen no longer follows the trading post
        screen.findViewById(R.id.imgBtnBackMenu).performClick();
        idle();
        // Written at index 9, beside indexes 0 to 2, so it adds a new offer rather than changing a
        // listed one.
        write("TradingPost/9", offer(tia, "Tia", "wood", "stackable", "", 1, 1, "Stone"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void buyingAnItemTheSellerNoLongerHasMovesNone() {
        View screen = market("c", 100);
        // The new unique id no longer matches the offer's "c-sam-sword", so the purchase finds no
        // item to move.
        write("PlayerInventories/" + sam + "/sword/0/uniqueId", "c-sam-other-sword");
        buy(row(screen, "Sam", "Sword"));
        assertEquals("c-sam-other-sword", read("PlayerInventories/" + sam + "/sword/0/uniqueId").getValue());
        assertFalse(read("PlayerInventories/" + bo + "/sword").hasChild("1"));
    }

    @Test
    public void notEnoughOfThePriceIsRefused() {
        View screen = market("b", 10);
        // 10 coins against a 30 Gold price: the buy is refused with a toast.
        buy(row(screen, "Sam", "Sword"));
        assertEquals("You do not have enough to purchase this!", ShadowToast.getTextOfLatestToast());
        // Nothing moves: both balances keep their starting values, the offer reads "pending", and
        // the sword stays with Sam.
        assertEquals(10L, read("Player/" + bo + "/coins").getValue());
        assertEquals(5L, read("Player/" + sam + "/coins").getValue());
        assertEquals("pending", status(sam, "Sword"));
        assertTrue(read("PlayerInventories/" + sam).hasChild("sword"));
        assertFalse(read("PlayerInventories/" + bo + "/sword").hasChild("1"));
    }

    @Test
    public void ownOffersCanBeWithdrawn() {
        String uid = signUp("wes@example.com", "pw1234", "Wes");
        String other = signUp("una@example.com", "pw1234", "Una");
        write("Player/" + uid + "/wood", 10);
        // Una's two offers, one marked "sell", check that withdrawing Wes's offers leaves other
        // sellers' offers alone.
        BuySellInventory sold = offer(other, "Una", "wood", "stackable", "", 1, 1, "Stone");
        sold.setInventoryStatus("sell");
        write("TradingPost", Arrays.asList(offer(other, "Una", "stone", "stackable", "", 2, 1, "Wood"), sold));
        MapsActivity maps = logIn("wes@example.com", "pw1234");
        View sellScreen = tradingPost(maps, R.id.tradepost_btn_sell);
        sell(sellScreen, "Sword", "", "30", "Gold");
        sell(sellScreen, "wood", "4", "2", "Stone");

        View screen = tradingPost(maps, R.id.tradepost_btn_buy);
        View row = row(screen, "Wes", "Sword");
        // On the player's own rows the buy button is gone and an owner label shows instead.
        assertEquals(View.GONE, row.findViewById(R.id.buy_inventory_btn_buy).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.buy_inventory_txt_ownerItem).getVisibility());
        row.findViewById(R.id.buy_inventory_img_delete).performClick();
        idle();
        assertNull(stored(uid, "Sword"));
        // Withdrawing the sword removes its offer and sets the inventory entry back to "open".
        assertEquals("open", read("PlayerInventories/" + uid + "/sword/0/inventoryStatus").getValue());

        row(screen, "Wes", "wood").findViewById(R.id.buy_inventory_img_delete).performClick();
        idle();
        assertNull(stored(uid, "wood"));
        // Withdrawing the wood offer returns the 4 taken at sale: 6 + 4 = 10.
        assertEquals(10L, read("Player/" + uid + "/wood").getValue());
        assertEquals("pending", status(other, "stone"));
        assertEquals("sell", status(other, "wood"));
    }
}
