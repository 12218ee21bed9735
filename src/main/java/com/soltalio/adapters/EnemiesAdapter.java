/*
 * Shows a list of AttackerModel entries in a RecyclerView, one row_enemy row each. The fragment
 * replaces the whole list through setUpdatedData, which redraws every row. onBindViewHolder then
 * fills in the attacker's name, a label for the structure type and the attack time as given.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.models.AttackerModel;

import java.util.ArrayList;

/**
 * Rows of a player's attack history: who attacked, which kind of structure, and when.
 */
public class EnemiesAdapter extends RecyclerView.Adapter<EnemiesAdapter.ViewHolder> {

    /**
     * Looks up the three text views once for each inflated row, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView structureText;
        TextView timeText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.row_enemy_name);
            structureText = (TextView) itemView.findViewById(R.id.row_enemy_structure);
            timeText = (TextView) itemView.findViewById(R.id.row_enemy_time);
        }
    }

    Context context;
    private ArrayList<AttackerModel> attackers;

    public EnemiesAdapter(ArrayList<AttackerModel> attackers, Context context) {
        // Keeps the caller's list itself, not a copy.
        this.attackers = attackers;
        this.context = context;
    }

    /**
     * The fragment builds a new list on every snapshot and hands it over here.
     */
    public void setUpdatedData(ArrayList<AttackerModel> attackers) {
        this.attackers = attackers;
        // A full refresh, since the new list may differ from the old one anywhere.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_enemy, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AttackerModel attacker = attackers.get(position);
        holder.nameText.setText(attacker.getAttackerName());
        // Structure types as the build menu numbers them: 1 flag, 3 tower.
        if (attacker.getStructureType() == 1) {
            holder.structureText.setText("Flag");
        } else if (attacker.getStructureType() == 3) {
            holder.structureText.setText("Tower");
        } else {
            // Any other type, say 2, clears the text; without this, a recycled row would keep the
            // label of its previous attacker.
            holder.structureText.setText("");
        }
        // The time is shown exactly as stored, with no formatting here.
        holder.timeText.setText(attacker.getAttackTime());
    }

    @Override
    public int getItemCount() {
        return attackers.size();
    }
}
