/*
 * Renders a small skill marker whose icon shows only completion: a glowing button when the
 * SkillModel is complete and a locked button otherwise. The constructor inflates the layout and
 * finds the icon, and setModel swaps its drawable.
 */
package com.soltalio.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltalio.R;
import com.soltalio.models.SkillModel;

public class SkillMiniItemView extends LinearLayout {
    protected SkillModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected ImageView iconView;

    public SkillMiniItemView(Context context) {
        super(context);

        this.context = context;

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_skill_mini_item, this, true);

        //construct views
        iconView = (ImageView) findViewById(R.id.ivIcon);

        if (model != null) {
            setModel(model);
        }
    }

    public SkillModel getModel() {
        return model;
    }

    public void setModel(SkillModel model) {
        this.model = model;

        // A null model is accepted and stored but leaves the icon as it was. Unlike SkillItemView,
        // this view never shows the model's own icon.
        if (model != null) {
            if (iconView != null) {
                if (model.getComplete()) {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.button_glowing));
                } else {
                    iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.button_locked));
                }
            }
        }
    }
}
