/*
 * Shows a mixed list of preference rows for one candy item: a static or dynamic details header,
 * product title rows and preference group rows. Rows arrive as Comparable containers. The
 * container's class picks a TypeData, whose int value is the view type, and both
 * onCreateViewHolder and onBindViewHolder map that int back to choose the holder and the cast. The
 * adapter is also the callback target of its holders. It forwards accept and cancel taps to the
 * two listeners given to the constructor, and on a quantity change it either rebinds every row or
 * updates the static header's total.
 */
package com.lanmerix.cine.fragments.candyPreference;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candyPreference.details.DetailsContainer;
import com.lanmerix.cine.fragments.candyPreference.details.DetailsViewHolder;
import com.lanmerix.cine.fragments.candyPreference.detailsDynamicHeader.DetailsDynamicContainer;
import com.lanmerix.cine.fragments.candyPreference.detailsDynamicHeader.DetailsDynamicViewHolder;
import com.lanmerix.cine.fragments.candyPreference.groupPreference.GroupPreferenceContainer;
import com.lanmerix.cine.fragments.candyPreference.groupPreference.GroupPreferenceViewHolder;
import com.lanmerix.cine.fragments.candyPreference.titleGroupPreference.TitleGroupPreferenceContainer;
import com.lanmerix.cine.fragments.candyPreference.titleGroupPreference.TitleGroupPreferenceViewHolder;
import com.lanmerix.cine.utils.enums.EnumFormatCandy;

import java.util.ArrayList;

public class CandyPreferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DetailsViewHolder.onDetailsTouch,
        GroupPreferenceViewHolder.onGroupPreferenceTouch,
        DetailsDynamicViewHolder.onDetailsDynamicTouch {

    /**
     * Accept and cancel from the static-format header; CandyPreferenceFragment implements it.
     */
    public interface onDetailsTouch {
        void onCancelClick();

        void onAcceptClick();
    }

    public interface onDetailsDynamicTouch {
        void onCancelDynamicClick();

        void onAcceptDynamicClick();
    }


    /**
     * Both fields are static, so every adapter instance shares them and they keep their values
     * after this screen closes.
     */
    public static SparseIntArray positionList = new SparseIntArray();
    public static int lastPosition = 0;

    private Context context;

    private ArrayList<Comparable> data;
    /**
     * The most recently created details holder, kept so notifyQuantityChange can refresh its total
     * without a full rebind; it is only set when a DETAILS row is created.
     */
    private DetailsViewHolder detailsViewHolder;
    private EnumFormatCandy formatCandy;

    //Listener para clicks página preferencia estática
    private onDetailsTouch listenerDetails;

    //Listener para clicks página preferencia dinámica
    private onDetailsDynamicTouch listenerDetailsDynamic;

    @Override
    public void onCancelClick() {
        listenerDetails.onCancelClick();
    }

    @Override
    public void onAcceptClick() {
        listenerDetails.onAcceptClick();
    }

    /**
     * Rebinds every row instead of a single position, so each visible row reflects the new
     * quantities.
     */
    @Override
    public void onQuantityModify() {
        notifyDataSetChanged();
    }

    @Override
    public void notifyError() {
        notifyDataSetChanged();
    }

    /**
     * The fragment adds no DETAILS row in the dynamic format, so detailsViewHolder stays unset
     * there; the format check skips the call in that case.
     */
    @Override
    public void notifyQuantityChange() {
        if (formatCandy == EnumFormatCandy.static_candy) {
            detailsViewHolder.updateTotal();
        }
    }

    @Override
    public void onCancelDynamicClick() {
        listenerDetailsDynamic.onCancelDynamicClick();
    }

    @Override
    public void onAcceptDynamicClick() {
        listenerDetailsDynamic.onAcceptDynamicClick();
    }

    CandyPreferenceAdapter(onDetailsTouch listenerDetails,
                           onDetailsDynamicTouch listenerDetailsDynamic,
                           EnumFormatCandy formatCandy) {
        this.listenerDetails = listenerDetails;
        this.listenerDetailsDynamic = listenerDetailsDynamic;
        this.formatCandy = formatCandy;
    }

    /**
     * Copies the items into a list the adapter owns, so later changes to the caller's list do not
     * reach the adapter until the next swap. getItemCount reads data, which stays null until the
     * first call here. The context stored here is the one onCreateViewHolder inflates with.
     */
    void swapData(Context context, ArrayList<Comparable> data) {
        this.context = context;
        if (this.data != null) {
            this.data.clear();
        } else {
            this.data = new ArrayList<>();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is the int from getItemViewType, mapped back to its constant; an int outside 1
        // to 4 maps to null, and a switch on a null enum throws NullPointerException before
        // default is reached.
        switch (TypeData.getTypeData(viewType)) {
            case DETAILS:

                View viewDetails = LayoutInflater.from(context)
                        .inflate(R.layout.inner_preference_candy, parent, false);

                // Stored for notifyQuantityChange; if more than one DETAILS row is created, only
                // the last holder is kept.
                detailsViewHolder = new DetailsViewHolder(viewDetails, this);
                return detailsViewHolder;

            case GROUP:

                View view = LayoutInflater.from(context)
                        .inflate(R.layout.inner_recycler_preference_group, parent, false);

                return new GroupPreferenceViewHolder(view, this, formatCandy);

            case TITLE_GROUP_PREFERENCE:

                View viewTitleGroup = LayoutInflater.from(context)
                        .inflate(R.layout.inner_title_group_preference, parent, false);

                return new TitleGroupPreferenceViewHolder(viewTitleGroup);

            case DETAILS_DYNAMIC:
                View viewDetailsDynamic = LayoutInflater.from(context)
                        .inflate(R.layout.inner_preference_dynamic_candy, parent, false);

                return new DetailsDynamicViewHolder(viewDetailsDynamic, this);

            default:
                throw new IllegalStateException("Unexpected value: ");
        }


    }

    @Override
    public int getItemViewType(int position) {

        // The container's class decides the row type: for example a GroupPreferenceContainer gives
        // GROUP and the view type 3. A container of any other class maps to null, and switching on
        // null throws NullPointerException.
        switch (TypeData.getTypeData(data.get(position))) {
            case DETAILS:
                return TypeData.DETAILS.getValor();
            case TITLE_GROUP_PREFERENCE:
                return TypeData.TITLE_GROUP_PREFERENCE.getValor();
            case GROUP:
                return TypeData.GROUP.getValor();
            case DETAILS_DYNAMIC:
                return TypeData.DETAILS_DYNAMIC.getValor();
            default:
                throw new IllegalStateException("Unexpected value: " + data.get(position));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Sending the position back through getItemViewType makes the cast below match the holder
        // created for that type.
        switch (TypeData.getTypeData(getItemViewType(position))) {
            case DETAILS:
                final DetailsViewHolder detailsViewHolder = (DetailsViewHolder) holder;
                DetailsContainer detailsContainer = (DetailsContainer) data.get(position);

                detailsViewHolder.bind(detailsContainer);
                break;

            case TITLE_GROUP_PREFERENCE:
                final TitleGroupPreferenceViewHolder titleGroupPreferenceViewHolder = (TitleGroupPreferenceViewHolder) holder;
                TitleGroupPreferenceContainer titleGroupPreferenceContainer =
                        (TitleGroupPreferenceContainer) data.get(position);

                titleGroupPreferenceViewHolder.bind(titleGroupPreferenceContainer);
                break;

            case GROUP:
                final GroupPreferenceViewHolder groupPreFererenceViewHolder = (GroupPreferenceViewHolder) holder;
                GroupPreferenceContainer groupPreferenceContainer = (GroupPreferenceContainer) data.get(position);

                groupPreFererenceViewHolder.bind(groupPreferenceContainer);
                break;

            case DETAILS_DYNAMIC:
                final DetailsDynamicViewHolder detailsDynamicViewHolder = (DetailsDynamicViewHolder) holder;
                DetailsDynamicContainer detailsDynamicContainer = (DetailsDynamicContainer) data.get(position);

                detailsDynamicViewHolder.bind(detailsDynamicContainer);
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + data.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Each constant's valor is its view type int. A new row type needs a constant, a branch in
     * both getTypeData methods and a case in each adapter switch, because all of them have to
     * agree.
     */
    private enum TypeData {

        DETAILS(1), TITLE_GROUP_PREFERENCE(2), GROUP(3), DETAILS_DYNAMIC(4);

        private final int valor;

        TypeData(int valorOpcion) {
            valor = valorOpcion;
        }

        public int getValor() {
            return valor;
        }

        /**
         * Unknown ints return null instead of throwing.
         */
        public static TypeData getTypeData(int viewType) {

            switch (viewType) {
                case 1:
                    return DETAILS;
                case 2:
                    return TITLE_GROUP_PREFERENCE;
                case 3:
                    return GROUP;
                case 4:
                    return DETAILS_DYNAMIC;
            }
            return null;
        }

        /**
         * The instanceof checks run in a fixed order and the first match wins; a null argument or
         * any other class returns null.
         */
        public static TypeData getTypeData(Comparable comparable) {

            if (comparable instanceof DetailsContainer) return DETAILS;

            if (comparable instanceof TitleGroupPreferenceContainer) return TITLE_GROUP_PREFERENCE;

            if (comparable instanceof GroupPreferenceContainer) return GROUP;

            if (comparable instanceof DetailsDynamicContainer) return DETAILS_DYNAMIC;

            return null;
        }
    }

}
