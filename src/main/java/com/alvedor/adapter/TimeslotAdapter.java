/*
 * Lists the time slots of one date, each with a radio button, and hands a tapped slot back to
 * TimeslotActivity. The date and the chosen start and end times come in through the constructor.
 * bindHolder formats each slot's times for the label and checks the row whose raw times match the
 * chosen pair. A tap on the row layout goes through the holder to handleSlotClick. For any slot
 * that is not disabled, handleSlotClick calls returnSelection with the date and the slot's raw
 * times.
 */
package com.alvedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.TimeslotActivity;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppHelper;

import java.util.List;

public class TimeslotAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List<Timeslot.Slot> slots;
    /**
     * Must be a TimeslotActivity, because handleSlotClick casts it to one.
     */
    Activity activity;
    /**
     * Raw start and end times compared against each slot's own strings. If either one is null, no
     * row is checked.
     */
    private String selectedStart;
    private String selectedEnd;
    /**
     * Passed back unchanged to returnSelection alongside the tapped slot's times.
     */
    private String date;


    public TimeslotAdapter(Context context, Activity activity, List<Timeslot.Slot> slots, String date, String start, String end) {
        this.context = context;
        this.slots = slots;
        this.activity = activity;
        this.date = date;
        this.selectedStart = start;
        this.selectedEnd = end;
    }

    public TimeslotViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_timelsot, parent, false);
        return new TimeslotViewHolder(view);
    }

    public void bindHolder(TimeslotViewHolder holder, int position) {
        Timeslot.Slot slot = this.slots.get(position);
        // The raw times go to AppHelper.formatDate with the patterns "HH:mm:ss" and "hh:mm a".
        // Only the label uses the result, while selection compares the raw strings.
        String start = AppHelper.formatDate(slot.getStart_time(), "HH:mm:ss", "hh:mm a");
        String end = AppHelper.formatDate(slot.getEnd_time(), "HH:mm:ss", "hh:mm a");

        holder.slotNameView.setText(start + " to " + end);

        // A row is checked only when both raw times match exactly; a reused row is unchecked first.
        holder.radioButton.setChecked(false);
        if(selectedStart != null && selectedEnd != null) {
            if(slot.getStart_time().equals(selectedStart) && slot.getEnd_time().equals(selectedEnd)) {
                holder.radioButton.setChecked(true);
            }
        }

        // Disabled slots stay listed, greyed and struck through; a reused row of an open slot gets
        // the layout's plain text back.
        if(slot.isDisable()) {
            holder.slotNameView.setTextColor(context.getResources().getColor(R.color.material_grey_400));
            holder.slotNameView.setPaintFlags(holder.slotNameView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.slotNameView.setTextColor(context.getResources().getColor(R.color.titleColor));
            holder.slotNameView.setPaintFlags(holder.slotNameView.getPaintFlags()
                    & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public int getItemCount() {
        return this.slots == null?0:this.slots.size();
    }

    public void handleSlotClick(TimeslotViewHolder holder, int position, View clickedView) {
        // The adapter does not change its own checked row here. The choice is reported to the
        // activity, and a tap on a disabled slot is ignored.
        Timeslot.Slot slot = this.slots.get(position);
        if(!slot.isDisable()) {
            ((TimeslotActivity) activity).returnSelection(date, slot.getStart_time(), slot.getEnd_time());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((TimeslotViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    class TimeslotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RadioButton radioButton;
        TextView slotNameView;
        LinearLayout layout;

        public TimeslotViewHolder(View view) {
            super(view);
            this.radioButton = (RadioButton) view.findViewById(R.id.radioSelectTime);
            this.slotNameView = (TextView)view.findViewById(R.id.txt_slot_name);
            this.layout = (LinearLayout)view.findViewById(R.id.layoutSelectTimeSlot);
            // Only the row layout is given a click listener, so it is the view through which slots
            // are chosen.
            this.layout.setOnClickListener(this);
        }

        public void onClick(View view) {
            // The tapped view is passed along, but handleSlotClick acts on the position alone.
            TimeslotAdapter.this.handleSlotClick(this, this.getAdapterPosition(), view);
        }
    }
}
