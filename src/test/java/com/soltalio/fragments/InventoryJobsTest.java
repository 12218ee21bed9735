/*
 * Robolectric tests of the inventory screen, its item dialogs, the potion list, and the craft and
 * skill lists. Static helpers open the inventory from the menu and read its rows, either from the
 * adapter (rows) or from a laid-out list (shown). Others tap an item by name or unique id to get
 * its dialog, press a button in that dialog, and list the map's marker titles. Tests write
 * PlayerInventories, PlayersEquip and Player values, sometimes after login so the screen loads
 * them when opened, then compare rows, dialog texts, markers and stored values.
 */
package com.soltalio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.soltalio.JobTest;
import com.soltalio.R;
import com.soltalio.activities.MapsActivity;
import com.soltalio.models.Inventory;
import com.soltalio.models.SkillModel;
import com.soltalio.models.TradePost_ChildModel;
import com.soltalio.models.TradePost_GroupModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InventoryJobsTest extends JobTest {

    /**
     * The list opened from the shield menu entry carries the id listview_weapons.
     */
    static ExpandableListView inventory(MapsActivity maps) {
        return (ExpandableListView) fromMenu(maps, R.id.imgBtnMenuShield).getView().findViewById(R.id.listview_weapons);
    }

    /** Each row as the list shows it: group name, or "name detail" of an item or resource. */
    static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Walks the adapter rather than the views on screen, so children of collapsed groups count
        // too. getChildView gets no view to reuse and builds a fresh row each call; an equipped
        // sword reads Sword Level 1 equipped.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(((TradePost_GroupModel) adapter.getGroup(g)).getGroupName());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                TextView equipped = row.findViewById(R.id.item_inventory_txt_equipped);
                rows.add(((TextView) row.findViewById(R.id.item_inventory_txt_name)).getText() + " "
                        + ((TextView) row.findViewById(R.id.item_inventory_txt_detail)).getText()
                        + (equipped.getVisibility() == View.VISIBLE ? " equipped" : ""));
            }
        }
        return rows;
    }

    /** The item and resource rows as the list lays them out on a tall screen. */
    static List<String> shown(ExpandableListView list) {
        // Measuring and laying out at exactly 480 by 4000 px makes the list create its row views;
        // only rows that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.item_inventory_txt_name);
            // Rows without the name view are skipped.
            if (name != null) {
                rows.add(text(name) + " " + text(list.getChildAt(i).findViewById(R.id.item_inventory_txt_detail)));
            }
        }
        return rows;
    }

    /** Taps the inventory row of the item with this name or unique id; returns its options dialog. */
    static Dialog tap(ExpandableListView list, String item) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Children without an Inventory never match. The first child, in group order,
                // whose name or uniqueId equals item wins.
                Inventory inventory = ((TradePost_ChildModel) adapter.getChild(g, c)).getInventory();
                if (inventory != null && (item.equals(inventory.getName()) || item.equals(inventory.getUniqueId()))) {
                    // The group and child pair is packed and turned into a flat position. That
                    // position counts group header rows and depends on which groups are expanded.
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, 0);
                    idle();
                    // The dialog opened by the click is read back as the latest one the
                    // ShadowDialog shadow recorded.
                    return ShadowDialog.getLatestDialog();
                }
            }
        }
        throw new AssertionError("no row " + item);
    }

    static void press(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        idle();
    }

    static List<String> markers(MapsActivity maps) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : maps.getMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void inventoryShowsEquipmentBySlotAndResources() {
        String uid = signUp("inv@example.com", "pw1234", "Ivy");
        write("Player/" + uid + "/wood", 7);
        List<String> rows = rows(inventory(logIn("inv@example.com", "pw1234")));
        // Groups follow slot order WEAPON, ARMOR, SHIELD, HELMET, RESOURCE, each followed by its
        // own rows, so the sword sits before ARMOR and the tunic after it.
        assertEquals(0, rows.indexOf("WEAPON"));
        assertTrue(rows.indexOf("ARMOR") < rows.indexOf("SHIELD"));
        assertTrue(rows.indexOf("SHIELD") < rows.indexOf("HELMET"));
        assertTrue(rows.indexOf("HELMET") < rows.indexOf("RESOURCE"));
        assertTrue(rows.indexOf("Sword Level 1") < rows.indexOf("ARMOR"));
        assertTrue(rows.indexOf("Tunic Level 1") > rows.indexOf("ARMOR"));
        // Every resource gets a row; those never written show 0.
        assertTrue(rows.containsAll(Arrays.asList("wood 7", "stone 0", "leather 0", "berries 0")));
    }

    @Test
    public void equipAndUnequipChangeTheCharacter() {
        String uid = signUp("equip@example.com", "pw1234", "Eli");
        MapsActivity maps = logIn("equip@example.com", "pw1234");
        ExpandableListView list = inventory(maps);
        press(tap(list, "Sword"), R.id.equip_unequip_button);
        // Equipping stores the lower-case item key in the slot, marks the row as equipped and adds
        // a host weapon marker to the map.
        assertEquals("sword", read("PlayersEquip/" + uid + "/WEAPON").getValue());
        assertTrue(rows(list).contains("Sword Level 1 equipped"));
        assertTrue(markers(maps).contains("host weapon"));

        Dialog dialog = tap(list, "Sword");
        // Once the sword is equipped, its dialog button reads Unequip. Unequipping writes an empty
        // string to the slot rather than removing it.
        assertEquals("Unequip", text(dialog.findViewById(R.id.equip_unequip_button)));
        press(dialog, R.id.equip_unequip_button);
        assertEquals("", read("PlayersEquip/" + uid + "/WEAPON").getValue());
        assertTrue(rows(list).contains("Sword Level 1"));
        assertFalse(markers(maps).contains("host weapon"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void equipFlagsTheTappedCopyAndFreesTheOldItem() {
        String uid = signUp("copies@example.com", "pw1234", "Cas");
        MapsActivity maps = logIn("copies@example.com", "pw1234");
        // a second sword, as a purchase leaves it, and a shield slot the record lacks
        Map<String, Object> copy = (Map<String, Object>) read("PlayerInventories/" + uid + "/sword/0").getValue();
        copy.put("uniqueId", "bought-sword");
        write("PlayerInventories/" + uid + "/sword/1", copy);
        // Writing null removes the SHIELD slot from the equip record.
        write("PlayersEquip/" + uid + "/SHIELD", null);
        ExpandableListView list = inventory(maps);

        // Equipping the copy sets its upgradeable to false and leaves the first sword true. The
        // map still holds exactly one host weapon marker.
        press(tap(list, "bought-sword"), R.id.equip_unequip_button);
        String items = "PlayerInventories/" + uid;
        assertEquals("sword", read("PlayersEquip/" + uid + "/WEAPON").getValue());
        assertEquals(false, read(items + "/sword/1/upgradeable").getValue());
        assertEquals(true, read(items + "/sword/0/upgradeable").getValue());
        assertEquals(1, Collections.frequency(markers(maps), "host weapon"));

        // Switching weapons frees the copy (upgradeable true again) and sets the axe's upgradeable
        // to false.
        press(tap(list, "Axe"), R.id.equip_unequip_button);
        assertEquals("axe", read("PlayersEquip/" + uid + "/WEAPON").getValue());
        assertEquals(true, read(items + "/sword/1/upgradeable").getValue());
        assertEquals(false, read(items + "/axe/0/upgradeable").getValue());

        // With no SHIELD slot present, equipping fills the slot, and no child keyed null may
        // appear under the inventory.
        press(tap(list, "Shield"), R.id.equip_unequip_button);
        assertEquals("shield", read("PlayersEquip/" + uid + "/SHIELD").getValue());
        assertFalse(read(items).hasChild("null"));
    }

    @Test
    public void upgradePaysByTheLevelsTable() {
        String uid = signUp("upgrade@example.com", "pw1234", "Uma");
        // 150 coins pay for one 100-coin step from level 1 to 2, leaving 50.
        write("Player/" + uid + "/coins", 150);
        MapsActivity maps = logIn("upgrade@example.com", "pw1234");
        // Written after login, the axe's level 5 is what the inventory reads when it opens.
        write("PlayerInventories/" + uid + "/axe/0/level", 5);
        ExpandableListView list = inventory(maps);

        press(tap(list, "Sword"), R.id.upgrade_button);
        assertEquals(50L, read("Player/" + uid + "/coins").getValue());
        assertEquals(2L, read("PlayerInventories/" + uid + "/sword/0/level").getValue());

        // the Levels table ends at 5: the axe stays there and costs nothing
        press(tap(list, "Sword"), R.id.cancel_button);
        // At level 5, upgrading neither charges coins nor raises the level.
        press(tap(list, "Axe"), R.id.upgrade_button);
        assertEquals(50L, read("Player/" + uid + "/coins").getValue());
        assertEquals(5L, read("PlayerInventories/" + uid + "/axe/0/level").getValue());

        // level 3 costs 200: with 50 coins the sword stays at 2
        press(tap(list, "Sword"), R.id.upgrade_button);
        // Coins and level stay unchanged when the 200-coin cost exceeds the 50 coins held.
        assertEquals(50L, read("Player/" + uid + "/coins").getValue());
        assertEquals(2L, read("PlayerInventories/" + uid + "/sword/0/level").getValue());
    }

    @Test
    public void berriesRowHealsWithoutAHelmet() {
        String uid = signUp("berry@example.com", "pw1234", "Bay");
        write("Player/" + uid + "/berries", 2);
        MapsActivity maps = logIn("berry@example.com", "pw1234");
        // The helmet entry is removed after login but before the inventory opens.
        write("PlayerInventories/" + uid + "/helmet", null);
        ExpandableListView list = inventory(maps);
        // rows lists group headers and every child in order, so its index equals the flat position
        // only while all groups are expanded.
        list.performItemClick(null, rows(list).indexOf("berries 2"), 0);
        idle();
        assertEquals("HEAL PLAYER", text(ShadowDialog.getLatestDialog().findViewById(R.id.equip_unequip_button)));
    }

    @Test
    public void resourceRowsFollowTheServerTillTheScreenCloses() {
        String uid = signUp("wood@example.com", "pw1234", "Wyn");
        MapsActivity maps = logIn("wood@example.com", "pw1234");
        ExpandableListView list = inventory(maps);
        // shown reads laid-out views, so the new write must already be on screen for wood 9 to
        // appear.
        assertTrue(shown(list).contains("wood 0"));
        write("Player/" + uid + "/wood", 9);
        assertTrue(shown(list).contains("wood 9"));

        // closed, the screen no longer follows the inventory nor the resources
        click(maps, R.id.imgBtnBackMenu);
        write("PlayerInventories/" + uid + "/axe", null);
        write("Player/" + uid + "/wood", 3);
        assertTrue(rows(list).containsAll(Arrays.asList("Axe Level 1", "wood 9")));
    }

    @Test
    public void previousOwnersOfAnItemShow() {
        String seller = signUp("pia@example.com", "pw1234", "Pia");
        String uid = signUp("owner@example.com", "pw1234", "Oz");
        MapsActivity maps = logIn("owner@example.com", "pw1234");
        // A single uid string stands in as the whole previous-owner list.
        write("PlayerInventories/" + uid + "/sword/0/previousOwnersUIds", seller);
        ExpandableListView list = inventory(maps);

        press(tap(list, "Sword"), R.id.info_button);
        ViewGroup names = ShadowDialog.getLatestDialog().findViewById(R.id.inventory_previousowner_lin_names);
        // The info dialog lists owners by display name, with the name in the first child of the
        // first entry.
        assertEquals("Pia", text(((ViewGroup) names.getChildAt(0)).getChildAt(0)));
    }

    @Test
    public void potionAddsItsMana() {
        String uid = signUp("mana@example.com", "pw1234", "Mo");
        MapsActivity maps = logIn("mana@example.com", "pw1234");
        AbsListView list = fromMenu(maps, R.id.imgBtnMenuPortions).getView().findViewById(R.id.listview_portion);
        ListAdapter adapter = list.getAdapter();
        // Five potion rows; row 1 reads 500 Mana $5.
        assertEquals(5, adapter.getCount());
        assertEquals("500 Mana $5", text(adapter.getView(1, null, list).findViewById(R.id.tvMenuItemName)));

        // Clicking row 1 leaves 500 mana both in the store and on the map's mana label.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(500L, read("Player/" + uid + "/mana").getValue());
        assertEquals("500 Mana", text(maps.text_Mana));
    }

    @Test
    public void craftAndSkillListsShow() {
        signUp("craft@example.com", "pw1234", "Cy");
        MapsActivity maps = logIn("craft@example.com", "pw1234");
        fromMenu(maps, R.id.imgBtnMenuHammer).getView().findViewById(R.id.imgBtnCraft).performClick();
        idle();
        AbsListView weapons = shown(maps).getView().findViewById(R.id.listview_weapons);
        // The craft list holds 16 weapons, starting with Sword.
        assertEquals(16, weapons.getAdapter().getCount());
        assertEquals("Sword", text(weapons.getAdapter().getView(0, null, weapons).findViewById(R.id.tvMenuItemName)));

        View skills = fromMenu(maps, R.id.imgBtnMenuExperienceBook).getView();
        ListAdapter grid = ((AbsListView) skills.findViewById(R.id.listview_skills)).getAdapter();
        // Both skill lists hold 18 entries, and the last one in the grid is WORLDWIDE2.
        assertEquals(18, grid.getCount());
        assertEquals(SkillModel.WORLDWIDE2, ((SkillModel) grid.getItem(17)).getId());
        assertEquals(18, ((AbsListView) skills.findViewById(R.id.listview_skills_mini)).getAdapter().getCount());
    }
}
