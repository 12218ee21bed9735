/*
 * Builds the skill list once per adapter, loading each icon from resources through the given
 * context. It serves the list to a grid, reusing SkillItemView tiles and binding each tile to the
 * model at its position.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.R;
import com.soltalio.models.SkillModel;
import com.soltalio.views.SkillItemView;

import java.util.ArrayList;

/**
 * The 18 skills as SkillItemView tiles for the grid of SkillsFragment.
 */
public class SkillsAdapter extends BaseAdapter {

    /**
     * Kept for creating new tiles in getView; the same context loaded the icons.
     */
    Context context;
    private ArrayList<SkillModel> skillModelArrayList;

    public SkillsAdapter(Context context) {
        this.context = context;
        // The list is built here, not on each getView call, so every icon drawable is loaded once
        // for the adapter's life.
        this.skillModelArrayList = createSkills(context);
    }

    /**
     * One SkillModel for each skill id, 1 to 18, in id order. MiniSkillsAdapter shows the same list.
     */
    private static ArrayList<SkillModel> createSkills(Context context) {
        ArrayList<SkillModel> skills = new ArrayList<>();
        skills.add(new SkillModel(SkillModel.BOW_AND_ARROW, "Bow and Arrow", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_bow_and_arrow)));
        skills.add(new SkillModel(SkillModel.DOLLAR, "Dollar", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_dollar)));
        skills.add(new SkillModel(SkillModel.EVERNOTE, "Evernote", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_evernote)));
        skills.add(new SkillModel(SkillModel.GHOST, "Ghost", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_ghost)));
        skills.add(new SkillModel(SkillModel.HALLOWEEN, "Halloween", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_halloween)));
        skills.add(new SkillModel(SkillModel.HEALTH_CARE, "Health Care", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_health_care)));
        // Helmet, Leather and Sword take drawables outside the icon_skill_ naming the others use,
        // so their resource names don't follow the skill names.
        skills.add(new SkillModel(SkillModel.HELMET_SKILL, "Helmet", "", ContextCompat.getDrawable(context, R.drawable.helmet)));
        skills.add(new SkillModel(SkillModel.HUMAN_AND_BONES, "Human and Bones", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_human_and_bones)));
        skills.add(new SkillModel(SkillModel.HUMAN_TORCH, "Human Torch", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_human_torch)));
        skills.add(new SkillModel(SkillModel.KARATE, "Karate", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_karate)));
        skills.add(new SkillModel(SkillModel.LEATHER_SKILL, "Leather", "", ContextCompat.getDrawable(context, R.drawable.gazuk)));
        skills.add(new SkillModel(SkillModel.MAP_SKILL, "Map", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_map)));
        skills.add(new SkillModel(SkillModel.MERCHANT_SHIP, "Merchant Ship", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_merchant_ship)));
        skills.add(new SkillModel(SkillModel.PUSH_BUTTON, "Push Button", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_push_button)));
        skills.add(new SkillModel(SkillModel.SWORD_SKILL, "Sword", "", ContextCompat.getDrawable(context, R.drawable.sword)));
        skills.add(new SkillModel(SkillModel.WORKER, "Worker", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_worker)));
        skills.add(new SkillModel(SkillModel.WORLDWIDE, "Worldwide", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_worldwide)));
        skills.add(new SkillModel(SkillModel.WORLDWIDE2, "Worldwide 2", "", ContextCompat.getDrawable(context, R.drawable.icon_skill_worldwide2)));
        // The list holds 18 entries, one per line above, and getCount reports that size.
        return skills;
    }

    @Override
    public int getCount() {
        return skillModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return skillModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id because the list never changes after the constructor.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkillItemView view;
        // A null convertView, or a view of another type, fails instanceof and gets a new tile
        // instead of a failed cast.
        if (convertView instanceof SkillItemView) {
            view = (SkillItemView) convertView;
        } else {
            view = new SkillItemView(context);
        }
        // Tiles are rebound on every call, so a reused tile shows the skill at its current
        // position.
        view.setModel(skillModelArrayList.get(position));
        return view;
    }
}
