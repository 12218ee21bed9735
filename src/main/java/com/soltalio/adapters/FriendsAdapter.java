/*
 * Shows a list of Player objects as name rows and opens a profile screen when a row is tapped. The
 * adapter keeps the reference it was given, so items the fragment appends appear once the fragment
 * notifies this adapter. Each bind attaches a click listener that builds a ViewProfileFragment
 * holding the tapped Player and swaps it into the activity's content container.
 */
package com.soltalio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltalio.R;
import com.soltalio.fragments.ViewProfileFragment;
import com.soltalio.models.Player;

import java.util.ArrayList;

/**
 * Rows of a player's friends, over the fragment's own list, which it keeps adding to. A tap on a
 * row opens that friend's profile.
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.row_friend_name);
        }
    }

    Context context;
    private ArrayList<Player> friends;

    public FriendsAdapter(ArrayList<Player> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_friend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // final so the listener keeps the friend bound at this moment; binding a recycled row
        // again replaces the listener.
        final Player friend = friends.get(position);
        holder.nameText.setText(friend.getUserName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend's profile, on the back stack so that Back returns to this list.
                Bundle bundle = new Bundle();
                ViewProfileFragment viewProfileFragment = new ViewProfileFragment();
                // The Player goes in as a Parcelable under "PlayerProfile", and the fragment has
                // to read the same key.
                bundle.putParcelable("PlayerProfile", friend);
                viewProfileFragment.setArguments(bundle);
                // The context must be a FragmentActivity whose layout contains
                // content_fragment_layout; otherwise the cast throws.
                FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_fragment_layout, viewProfileFragment);
                transaction.addToBackStack(viewProfileFragment.getClass().getName());
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
