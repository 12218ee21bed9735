/*
 * Renders one skill cell as a square tile: the SkillModel's icon over a background that marks
 * whether the skill is complete. The constructor inflates the layout and finds the icon and
 * background views. setModel fills those views, and onMeasure keeps the tile square.
 */
package com.soltalio.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltalio.R;
import com.soltalio.models.SkillModel;

public class SkillItemView extends LinearLayout {
    protected SkillModel model;
    protected Context context;
    protected final LayoutInflater layoutInflater;
    protected ImageView iconView;
    protected LinearLayout backgroundView;

    public SkillItemView(Context context) {
        super(context);

        this.context = context;

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_skill_item, this, true);

        //construct views
        iconView = (ImageView) findViewById(R.id.ivIcon);
        backgroundView = (LinearLayout) findViewById(R.id.llBack);

        if (model != null) {
            setModel(model);
        }
    }

    public SkillModel getModel() {
        return model;
    }

    // Square item: height follows the width spec
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Because the width spec is passed for both dimensions, the width a parent such as a grid
        // column offers also decides the tile's height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setModel(SkillModel model) {
        this.model = model;

        if (iconView != null) {
            iconView.setImageDrawable(this.model.getIcon());
        }

        if (backgroundView != null) {
            // A complete skill gets the glowing background and any other skill the off background.
            // Both drawables are loaded through ContextCompat from the context this view holds.
            if (model.getComplete()) {
                backgroundView.setBackground(ContextCompat.getDrawable(context, R.drawable.glowing_back_skills));

            } else {
                backgroundView.setBackground(ContextCompat.getDrawable(context, R.drawable.skill_back_off));
            }
        }
    }
}
