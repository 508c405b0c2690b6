package com.selnemex.lotsdesi.view.adapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

/** Base of the app's list adapters, each made for the activity that shows its list. */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public BaseAdapter(AppCompatActivity activity) {
        super();
    }
}
