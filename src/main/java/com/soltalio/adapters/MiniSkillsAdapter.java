package com.soltalio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soltalio.models.SkillModel;
import com.soltalio.views.SkillMiniItemView;

/**
 * The skills of SkillsAdapter as SkillMiniItemView markers (complete or locked) for the side list
 * of SkillsFragment.
 */
public class MiniSkillsAdapter extends SkillsAdapter {

    public MiniSkillsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkillMiniItemView view;
        if (convertView instanceof SkillMiniItemView) {
            view = (SkillMiniItemView) convertView;
        } else {
            view = new SkillMiniItemView(context);
        }
        view.setModel((SkillModel) getItem(position));
        return view;
    }
}
