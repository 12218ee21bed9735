package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltalio.models.SkillModel;
import com.soltalio.views.SkillMiniItemView;

import java.util.ArrayList;

/**
 * The skills of SkillsAdapter as SkillMiniItemView markers (complete or locked) for the side list
 * of SkillsFragment.
 */
public class MiniSkillsAdapter extends BaseAdapter {

    Context context;
    private ArrayList<SkillModel> skillModelArrayList;

    public MiniSkillsAdapter(Context context) {
        this.context = context;
        this.skillModelArrayList = SkillsAdapter.createSkills(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkillMiniItemView view;
        if (convertView instanceof SkillMiniItemView) {
            view = (SkillMiniItemView) convertView;
        } else {
            view = new SkillMiniItemView(context);
        }
        view.setModel(skillModelArrayList.get(position));
        return view;
    }
}
