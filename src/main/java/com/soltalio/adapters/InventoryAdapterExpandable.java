/*
 * Feeds an ExpandableListView from a list of TradePost_GroupModel groups, each holding
 * TradePost_ChildModel children. A group row shows only the group name. A child row takes one of
 * two forms, chosen by whether the child carries an Inventory: with one, it shows an icon, name,
 * level and equipped marker; without one, it shows the child's own name and quantity. Both row
 * kinds use the view-holder pattern and store their looked-up views in the row's tag. updateData
 * swaps in a whole new list and redraws.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.Inventory;
import com.soltalio.models.TradePost_ChildModel;
import com.soltalio.models.TradePost_GroupModel;

import java.util.ArrayList;

/**
 * The player's inventory for InventoryFragment: one group a type (weapon, armor, shield, helmet,
 * resource), under it one row an item. An equipment row shows the item's icon, name, level and
 * whether it is equipped; a resource row (wood, stone, leather, berries) shows its name and
 * quantity.
 */
public class InventoryAdapterExpandable extends BaseExpandableListAdapter {

    /**
     * Caches the group row's text view in the row tag, so recycled rows skip findViewById.
     */
    class GroupViewHolder {
        TextView nameText;
    }

    /**
     * Does the same for child rows; every child view this adapter creates carries this holder in
     * its tag.
     */
    class ChildViewHolder {
        ImageView icon;
        TextView nameText;
        TextView detailText;
        TextView equippedText;
    }

    Context context;
    private ArrayList<TradePost_GroupModel> groupModelArrayList;
    // Used only for its name-to-icon mapping (getDrawable).
    private BuySellInventoryAdapter iconAdapter;

    public InventoryAdapterExpandable(Context context, ArrayList<TradePost_GroupModel> groupModelArrayList) {
        this.context = context;
        this.groupModelArrayList = groupModelArrayList;
        this.iconAdapter = new BuySellInventoryAdapter(context, null, null);
    }

    public void updateData(ArrayList<TradePost_GroupModel> groupModelArrayList) {
        // The caller's list is kept by reference; the refresh redraws every group and child.
        this.groupModelArrayList = groupModelArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupModelArrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group and child lookups assume positions in range; the list view asks only for positions
        // inside the counts reported here.
        return groupModelArrayList.get(groupPosition).getArrayListTradePost_ChildModel().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupModelArrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupModelArrayList.get(groupPosition).getArrayListTradePost_ChildModel().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (the first child of every group has id 0); because
        // hasStableIds returns false, the list view does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_inventory_group, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_inventory_txt_group);
            convertView.setTag(holder);
        } else {
            // The cast relies on every group view coming from the branch above, which sets this
            // tag.
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.nameText.setText(groupModelArrayList.get(groupPosition).getGroupName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_inventory_child, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_inventory_img_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_inventory_txt_name);
            holder.detailText = (TextView) convertView.findViewById(R.id.item_inventory_txt_detail);
            holder.equippedText = (TextView) convertView.findViewById(R.id.item_inventory_txt_equipped);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // A child with an Inventory becomes an equipment row; a child without one becomes a
        // resource row.
        TradePost_ChildModel child = groupModelArrayList.get(groupPosition).getArrayListTradePost_ChildModel().get(childPosition);
        Inventory inventory = child.getInventory();
        if (inventory != null) {
            // The icon named by imageName, else the one for the item's name
            int imageId = inventory.getImageName() == null ? 0
                    : context.getResources().getIdentifier(inventory.getImageName(), "drawable", context.getPackageName());
            // getIdentifier returns 0 for an unknown name, and a null imageName yields 0 too.
            // Either case, for example an imageName with no matching drawable, falls back to the
            // icon looked up by the item's name.
            if (imageId != 0) {
                holder.icon.setImageResource(imageId);
            } else {
                holder.icon.setImageDrawable(iconAdapter.getDrawable(inventory.getName()));
            }
            holder.nameText.setText(inventory.getName());
            // The level is concatenated, so level 3 reads "Level 3". Below, the equipped marker
            // shows only for an explicit false from isUpgradeable; true or null hides it.
            holder.detailText.setText("Level " + inventory.getLevel());
            // An equipped item is stored as not upgradeable (InventoryFragment offers "unequip" for it).
            holder.equippedText.setVisibility(Boolean.FALSE.equals(inventory.isUpgradeable()) ? View.VISIBLE : View.GONE);
        } else {
            // Resource rows get their name and quantity from the player's values as they arrive.
            if (child.getInventoryName() != null) {
                holder.icon.setImageDrawable(iconAdapter.getDrawable(child.getInventoryName()));
            } else {
                // Clearing the icon keeps a recycled row from showing the previous item's image.
                holder.icon.setImageDrawable(null);
            }
            holder.nameText.setText(child.getInventoryName());
            holder.detailText.setText(child.getQuantity());
            // Hidden explicitly because a recycled row may have shown the equipped marker for an
            // equipment item.
            holder.equippedText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so the list can report child clicks for both equipment
        // and resource rows.
        return true;
    }
}
