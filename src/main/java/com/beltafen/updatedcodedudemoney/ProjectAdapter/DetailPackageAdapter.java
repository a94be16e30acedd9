/*
 * Adapts a list of string maps into packagedetaillist rows for a RecyclerView. Each row shows the
 * values under the keys month, interest, number and pay_status of one map.
 */
package com.beltafen.updatedcodedudemoney.ProjectAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltafen.updatedcodedudemoney.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailPackageAdapter extends RecyclerView.Adapter<DetailPackageAdapter.MyViewHolder> {
    Context cnxt;
    ArrayList<HashMap<String, String>> packageArrayList;
    /**
     * Keeps the caller's list by reference, so the caller must call a notify method after changing
     * it for rows to update.
     */
    public DetailPackageAdapter(Context cnxt, ArrayList<HashMap<String, String>> packageArrayList) {
        this.cnxt=cnxt;
        this.packageArrayList=packageArrayList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.packagedetaillist, parent, false);
      return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each row reads its map at the bound position; all four keys are expected in every map.
        holder.tv_txtMonth.setText(packageArrayList.get(position).get("month"));
        holder.tv_txtMonthly_interest.setText(packageArrayList.get(position).get("interest"));
        holder.tv_txtNo.setText(packageArrayList.get(position).get("number"));
        holder.tv_txtPayStatus.setText(packageArrayList.get(position).get("pay_status"));
    }

    @Override
    public int getItemCount() {
        // One row per map; an empty list shows no rows.
        return packageArrayList.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_txtPayStatus,tv_txtMonthly_interest,tv_txtMonth,tv_txtNo;


        public MyViewHolder(View view) {
            super(view);
            tv_txtPayStatus=view.findViewById(R.id.txtPayStatus);
            tv_txtMonthly_interest=view.findViewById(R.id.txtMonthly_interest);
            tv_txtMonth=view.findViewById(R.id.txtMonth);
            tv_txtNo=view.findViewById(R.id.txtNo);

        }
    }
}
