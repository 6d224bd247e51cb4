/*
 * Shows a vertical list of delivery time slots for one date, read from the "slots" Timeslot
 * argument together with the delivery start and end time strings, all handed to a TimeslotAdapter.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.adapter.TimeslotAdapter;
import com.alvedor.model.Timeslot;

import java.util.Arrays;

public class TimeslotFragment extends Fragment {

    RecyclerView slotsList;
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_timeslot, container, false);
        slotsList = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        slotsList.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip remeasuring itself when the slot items change.
        slotsList.setHasFixedSize(true);
        // Without arguments no adapter is set and the list stays empty; with them, "slots" must be
        // present since its slots and date are read without a null check.
        if (getArguments() != null) {
            Timeslot timeData = (Timeslot)getArguments().getSerializable("slots");
            String start_time = getArguments().getString("delivery_start_time");
            String end_time = getArguments().getString("delivery_end_time");
            TimeslotAdapter adapter = new TimeslotAdapter(
                    getContext(), getActivity(), Arrays.asList(timeData.getSlots()),
                    timeData.getDate(), start_time, end_time);
            slotsList.setAdapter(adapter);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager created in onCreateView, which runs after onAttach.
        this.context = context;
    }
}
