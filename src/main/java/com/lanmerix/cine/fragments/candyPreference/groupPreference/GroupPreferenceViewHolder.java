/*
 * Shows one preference group: its name, an error banner and a three-column grid of preferences.
 * The grid is filled by a new GroupPreferenceAdapter created on each bind, with this holder as its
 * touch listener. Increments and decrements arrive here; the holder clears the group's error,
 * changes the Preference within the group's limits, and calls notifyQuantityChange so the owner
 * can react. The limit depends on formatCandy: static_candy uses item quantity times product
 * quantity, and every other format uses the product's selected count. The grid scrolls to the
 * CandyAdapter.lastPosition shared with the other holders.
 */
package com.lanmerix.cine.fragments.candyPreference.groupPreference;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.CandyAdapter;
import com.lanmerix.cine.models.candyNew.Preference;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;
import com.lanmerix.cine.support.candyAdapter.OnSnapPositionChangeListener;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.enums.EnumFormatCandy;

import org.apache.commons.lang.StringUtils;

public class GroupPreferenceViewHolder
        extends BaseViewHolder<GroupPreferenceContainer>
        implements View.OnClickListener, OnSnapPositionChangeListener, GroupPreferenceAdapter.onGroupPreferenceTouch {

    private View view;


    private GroupPreferenceContainer groupPreferenceContainer;

    private CustomTextView tvGroupName;
    private CustomTextView tvError;
    private LinearLayout llError;
    private RecyclerView rvGroup;
    private onGroupPreferenceTouch listener;
    private EnumFormatCandy formatCandy;

    public GroupPreferenceViewHolder(View itemView, final onGroupPreferenceTouch listener, EnumFormatCandy formatCandy) {
        super(itemView);
        this.view = itemView;
        tvGroupName = view.findViewById(R.id.tvGroupName);
        llError = view.findViewById(R.id.llError);
        tvError = view.findViewById(R.id.tvError);
        rvGroup = view.findViewById(R.id.rvGroup);
        this.listener = listener;
        this.formatCandy = formatCandy;
    }

    @Override
    public void onClick(View view) {
        if (getAdapterPosition() < 0) return;
    }

    @Override
    public void bind(GroupPreferenceContainer groupPreferenceContainer) {
        this.groupPreferenceContainer = groupPreferenceContainer;
        initRecycler();
    }

    @Override
    public void onSnapPositionChange(int position) {
        Log.e("Snap position ->", "$position");
        CandyAdapter.lastPosition = position;
    }


    @Override
    public void incrementClick(Preference preference) {

        // For example, with 2 items of a product with quantity 3, a static candy group is checked
        // against 6, while other formats use product.getQuantitySelect().
        if(this.formatCandy==EnumFormatCandy.static_candy) {

            hideError();
            // An unselected preference becomes selected only while the group is not complete. The
            // quantity then rises only if it is selected and the group is still short of the
            // limit. So with 6 allowed and 6 already picked, neither step runs.
            if (!groupPreferenceContainer.getPreferenceGroup().isComplete(groupPreferenceContainer.getQuantityItem())) {
                preference.setSelected(true);
            }

            if (preference.isSelected() && groupPreferenceContainer.getPreferenceGroup().isQuantityPreferenceIncomplete(groupPreferenceContainer.getQuantityItem())) {
                preference.incrementQuantity();
            }

            // The owner is notified even when neither step changed anything.
            listener.notifyQuantityChange();
        }else{

            hideError();
            if (!groupPreferenceContainer.getPreferenceGroup().isComplete(groupPreferenceContainer.getQuantitySelectProduct())) {
                preference.setSelected(true);
            }

            if (preference.isSelected() && groupPreferenceContainer.getPreferenceGroup().isQuantityPreferenceIncomplete(groupPreferenceContainer.getQuantitySelectProduct())) {
                preference.incrementQuantity();
            }

            listener.notifyQuantityChange();
        }


    }

    @Override
    public void decrementClick(Preference preference) {
        hideError();
        // The decrement goes straight to the preference without any group-level check.
        preference.decrementQuantity();
        listener.notifyQuantityChange();

    }

    /**
     * Clears both the model flag and the banner, so a later rebind does not show the error again.
     */
    private void hideError(){
        groupPreferenceContainer.getPreferenceGroup().setError(false);
        llError.setVisibility(View.GONE);
    }

    private void initRecycler() {

        // The error lives in the group model, so it survives holder recycling until hideError
        // clears it.
        if (groupPreferenceContainer.getPreferenceGroup().isError()) {
            llError.setVisibility(View.VISIBLE);
            tvError.setText(groupPreferenceContainer.getPreferenceGroup().getError());
        } else {
            llError.setVisibility(View.GONE);
        }


        if (!StringUtils.isBlank(groupPreferenceContainer.getPreferenceGroup().getName())) {
            tvGroupName.setText(groupPreferenceContainer.getPreferenceGroup().getName());
            tvGroupName.setVisibility(View.VISIBLE);
        } else {
            tvGroupName.setVisibility(View.GONE);
        }

        // A new three-column grid and adapter are created on every bind, so the adapter always
        // shows the current group's preference list.
        GridLayoutManager groupManager = new GridLayoutManager(view.getContext(), 3);
        rvGroup.setLayoutManager(groupManager);
        GroupPreferenceAdapter groupAdapter = new GroupPreferenceAdapter(groupPreferenceContainer.getListPreference(), this, formatCandy);
        rvGroup.setAdapter(groupAdapter);
        rvGroup.setOnFlingListener(null); // remove any fling listener set on the recycler
        // Uses the static position recorded by onSnapPositionChange in any candy holder.
        groupManager.scrollToPosition(CandyAdapter.lastPosition);

        Log.e("Position adapter ->", "$adapterPosition");
    }

    /**
     * Implemented by the owner to react after any preference quantity change in this group.
     */
    public interface onGroupPreferenceTouch {
        void notifyQuantityChange();
    }
}
