/*
 * Shows the preferences of one group as tiles, each with a quantity stepper. Every tap is passed
 * to an onGroupPreferenceTouch listener, which changes the Preference. The adapter then calls
 * notifyDataSetChanged, so every tile rebinds from its model: a quantity above zero gives the
 * primary background and shows the stepper, otherwise the tile gets the accent background and the
 * stepper is hidden. The list is held by reference, so changes the listener makes to its
 * preferences appear on the next bind.
 */
package com.lanmerix.cine.fragments.candyPreference.groupPreference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Preference;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.enums.EnumFormatCandy;

import java.util.ArrayList;

public class GroupPreferenceAdapter extends RecyclerView.Adapter<GroupPreferenceAdapter.ViewItem> {
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder to load the backgrounds; RecyclerView
     * creates a holder before binding it, so the field is set by the time it is used.
     */
    private Context context;
    private ArrayList<Preference> listItems;
    private onGroupPreferenceTouch listener;
    private EnumFormatCandy formatCandy;

    public GroupPreferenceAdapter(ArrayList<Preference> data, GroupPreferenceAdapter.onGroupPreferenceTouch listener, EnumFormatCandy formatCandy) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if (data == null) {
            listItems = new ArrayList<>();
        } else {
            listItems = data;
        }
        this.formatCandy = formatCandy;
        this.listener = listener;
    }

    /**
     * The current list is emptied before the new one is adopted, and callers holding that list see
     * it emptied too. Passing the list already held leaves zero items. No notify call is made
     * here, so the caller must trigger the redraw.
     */
    public void swap(ArrayList<Preference> listPreference) {
        listItems.clear();
        listItems = listPreference;
    }


    @Override
    public GroupPreferenceAdapter.ViewItem onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_preference_candy, parent, false);
        ViewItem viewResult = new ViewItem(view);
        return viewResult;
    }

    @Override
    public void onBindViewHolder(final GroupPreferenceAdapter.ViewItem holder, int position) {
        // Final so the click handlers below act on this position's preference.
        final Preference preference = listItems.get(position);
        holder.tvName.setText(preference.getViewName());
        // Only a quantity above zero counts as chosen; a quantity of zero or less gets the accent
        // background and a hidden stepper.
        if (preference.getQuantitySelected() > 0) {
            holder.llView.setBackground(ContextCompat.getDrawable(context, R.drawable.background_item_preference_color_primary));
            holder.rlQuantity.setVisibility(View.VISIBLE);
        } else {
            holder.llView.setBackground(ContextCompat.getDrawable(context, R.drawable.background_item_preference_color_accent));
            holder.rlQuantity.setVisibility(View.GONE);
        }

        // Concatenation turns the quantity into text rather than a resource id.
        holder.etQuantity.setText("" + preference.getQuantitySelected());

        holder.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tile tap acts only while the stepper is hidden, meaning the quantity was not
                // above zero at the last bind; it then works as the first increment, and later
                // increments go through the plus button.
                if (holder.rlQuantity.getVisibility() == View.GONE) {
                    listener.incrementClick(preference);
                    // Rebinding every tile refreshes the background, stepper visibility and
                    // quantity text from the changed preference.
                    notifyDataSetChanged();
                }
            }
        });

        holder.btnDecrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.decrementClick(preference);
                // Same full rebind after a decrement, so a preference that drops to zero hides its
                // stepper again.
                notifyDataSetChanged();
            }
        });

        holder.btnIncrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.incrementClick(preference);
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewItem extends RecyclerView.ViewHolder {
        RelativeLayout rlQuantity;
        LinearLayout llView;
        CustomTextView tvName;
        CustomEditText etQuantity;
        ImageButton btnDecrementQuantity;
        ImageButton btnIncrementQuantity;


        public ViewItem(View itemView) {
            super(itemView);
            llView = itemView.findViewById(R.id.llView);
            rlQuantity = itemView.findViewById(R.id.rlQuantity);
            tvName = itemView.findViewById(R.id.tvName);
            btnDecrementQuantity = itemView.findViewById(R.id.btnDecrementQuantity);
            btnIncrementQuantity = itemView.findViewById(R.id.btnIncrementQuantity);
            etQuantity = itemView.findViewById(R.id.etQuantity);
        }
    }

     /**
      * Package-private; GroupPreferenceViewHolder implements it in the same package and passes
      * itself in.
      */
     interface onGroupPreferenceTouch {
        void incrementClick(Preference preference);
        void decrementClick(Preference preference);
    }
}
