/*
 * Shows a full-screen, story-style slideshow of items, each with an image, a name and a
 * description, under a progress bar that advances every five seconds. setData puts the chosen item
 * first, then looks up the views, wires the clicks and starts playback. storiesCounter tracks
 * which item is on screen and is moved by the progress bar's callbacks. Taps on the left and right
 * areas step back and forward. The close button, the buy button and the end of the list each
 * report closeDialog to the listener before dismissing. Each item shown that is not yet marked
 * seen is reported through storiesWasSeen.
 */
package com.lanmerix.cine.fragments.candy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.shts.android.storiesprogressview.StoriesProgressView;

public class DialogHistory extends Dialog {

    private StoriesProgressView storiesProgressView;
    private ImageView ivClose;
    private ImageView ivImage;
    private CustomTextViewBold tvName;
    private CustomTextView tvDescription;
    private CustomMaterialButton btnBuy;
    private RelativeLayout rlLeft;
    private RelativeLayout lrRight;
    private IDialogHistoryCandy listener;

    /**
     * Display order is the item passed to setData first, then the rest. storiesCounter indexes
     * into this list.
     */
    private ArrayList<Item> listItems;

    private int storiesCounter = 0;

    /**
     * Not cancelable, so back presses and outside taps don't close it. It closes only through the
     * close button, the buy button or the end of the stories.
     */
    public DialogHistory(Activity activity, IDialogHistoryCandy listener) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.listener = listener;
        setContentView(R.layout.dialog_product_history);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Example: listItems [A, B, C] with item B gives [B, A, C]. remove drops only the first
     * element equal to item, so a duplicate later in the list stays. Work is done on a copy, so
     * the caller's list is untouched. This call is what binds the views and starts playback.
     */
    public void setData(ArrayList<Item> listItems, Item item) {
        ArrayList<Item> items = new ArrayList<>(listItems);
        if (items.contains(item)) {
            items.remove(item);
        }
        this.listItems = new ArrayList<>();
        this.listItems.add(item);
        this.listItems.addAll(items);
        setupInit();
    }

    private void setupInit() {
        this.storiesProgressView = findViewById(R.id.storiesProgressView);
        this.ivClose = findViewById(R.id.ivClose);
        this.ivImage = findViewById(R.id.ivImage);
        this.tvName = findViewById(R.id.tvName);
        this.tvDescription = findViewById(R.id.tvDescription);
        this.btnBuy = findViewById(R.id.btnBuy);
        this.rlLeft = findViewById(R.id.rlLeft);
        this.lrRight = findViewById(R.id.lrRight);

        this.rlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reverse makes the progress bar call onPrev, which redraws the previous item.
                storiesProgressView.reverse();
            }
        });

        this.lrRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // skip makes the progress bar call onNext, which advances or closes.
                storiesProgressView.skip();
            }
        });

        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeDialog();
                dismiss();
            }
        });

        this.btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the item currently on screen, as tracked by storiesCounter, then closes.
                listener.onItemClick(listItems.get(storiesCounter));
                listener.closeDialog();
                dismiss();
            }
        });

        setupView();
    }

    private void setupView() {
        // One segment per item, so three items run for 15 seconds in total.
        storiesProgressView.setStoriesCount(listItems.size()); // <- set stories
        storiesProgressView.setStoryDuration(5000L); // <- set a story duration

        setupDataInit();

        storiesProgressView.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onNext() {
                // Advances until the last index. Past it the dialog closes instead of indexing out
                // of range; with 3 items, a counter of 2 closes.
                if (storiesCounter < listItems.size() - 1) {
                    storiesCounter++;
                    setupData(storiesCounter);
                } else {
                    listener.closeDialog();
                    dismiss();
                }
            }

            @Override
            public void onPrev() {
                // At the first item the counter stays at 0 and the first item is redrawn.
                if (storiesCounter > 0) {
                    storiesCounter--;
                    setupData(storiesCounter);
                } else {
                    storiesCounter = 0;
                    setupData(storiesCounter);
                }
            }

            @Override
            public void onComplete() {
                storiesCounter = 0;
                listener.closeDialog();
                dismiss();
            }
        });
    }

    private void setupDataInit() {
        // Playback starts from the image loader's callback, so the first segment's timer waits for
        // its image. A failed URL load still starts playback, with the error drawable shown.
        Item item = listItems.get(0);
        if (!item.isWasSeen()) {
            listener.storiesWasSeen(item);
        }
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage()).placeholder(R.drawable.ic_empty_candy).error(R.drawable.ic_empty_candy).into(ivImage, new Callback() {
                @Override
                public void onSuccess() {
                    storiesProgressView.startStories();
                }

                @Override
                public void onError(Exception e) {
                    storiesProgressView.startStories();
                }
            });
        } else {
            Picasso.get().load(R.drawable.ic_empty_candy).into(ivImage, new Callback() {
                @Override
                public void onSuccess() {
                    storiesProgressView.startStories();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        tvName.setText(item.getName());
        tvDescription.setText(item.getDescription());
    }

    /**
     * Later items are redrawn without waiting for their image, because the progress bar is already
     * running.
     */
    private void setupData(int index) {
        Item item = listItems.get(index);
        if (!item.isWasSeen()) {
            listener.storiesWasSeen(item);
        }
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage()).placeholder(R.drawable.ic_empty_candy).error(R.drawable.ic_empty_candy).into(ivImage);
        } else {
            Picasso.get().load(R.drawable.ic_empty_candy).into(ivImage);
        }
        tvName.setText(item.getName());
        tvDescription.setText(item.getDescription());
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }


    //----- Interfaces -----//

    public interface IDialogHistoryCandy {

        void closeDialog();

        Context getContext();

        void onItemClick(Item item);

        /**
         * Called for each item shown whose isWasSeen is false at that moment.
         */
        void storiesWasSeen(Item item);
    }
}
