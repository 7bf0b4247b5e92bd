/*
 * Shows text options in a RecyclerView with single selection. Each Data holds a label and a
 * selected flag, and each row shows the label plus a check image only while that flag is set.
 * Tapping a row sets its flag, clears all others and redraws every row. The selection lives in the
 * Data objects, so callers read it back through getData.
 */
package ej.easyjoy.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhaopin.jian2019612112.R;

import java.util.List;

public class QiDongAdapter extends RecyclerView.Adapter<QiDongAdapter.ViewHolder>  {

    private Context mContext;
    private List<Data> mData;
    private Dialog mDialog;

    public void setDialog(Dialog dialog) {
        this.mDialog = dialog;
    }


    /**
     * Its fields are filled by onCreateViewHolder after construction, not by this constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        ImageView selected;
        View item;

        @SuppressLint("WrongViewCast")
        public ViewHolder(View view) {
            super(view);
        }
    }

    public List<Data> getData() {
        return mData;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged for the rows
     * to change.
     */
    public void setData(List<Data> data) {
        this.mData = data;
    }

    public QiDongAdapter(Context context, List<Data> data) {
        this.mContext = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_time_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.text = (TextView) view.findViewById(R.id.text);
        holder.selected = (ImageView) view.findViewById(R.id.img);
        holder.item = view.findViewById(R.id.root);
        Log.i("easySender", "onCreateViewHolder : " + viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(QiDongAdapter.ViewHolder holder, final int position) {
        holder.text.setText(mData.get(position).text);
        if (mData.get(position).bSelected) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }
        // The click uses the position captured at bind time, and notifyDataSetChanged rebinds
        // every row, so that position is refreshed. With three items, tapping index 1 leaves the
        // flags false, true, false.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mData.size(); i++) {
                    if (i == position)
                        mData.get(i).setSelected(true);
                    else
                        mData.get(i).setSelected(false);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its data is set.
        if (mData == null || mData.size() < 1)
            return 0;
        return mData.size();
    }

    public static class Data {

        public String text;
        public boolean bSelected;

        /**
         * Every option starts unselected, so no row shows the check until one is tapped or a flag
         * is set directly.
         */
        public Data(String text) {
            this.text = text;
            this.bSelected = false;
        }

        public void setSelected(boolean s) {
            bSelected = s;
        }

        public boolean isSelected() {
            return bSelected;
        }
    }
}
