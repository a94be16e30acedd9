/*
 * Adapts a list of string maps into package cards for a RecyclerView. Each card shows investment,
 * name and tenure, and Glide loads the card image from the map's image value. Tapping a card opens
 * DetailPackageActivity with that package's request_id and dsa_id as extras.
 */
package com.beltafen.updatedcodedudemoney.ProjectAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beltafen.updatedcodedudemoney.ProjectActitivies.DetailPackageActivity;
import com.beltafen.updatedcodedudemoney.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PackageArrayAdapter  extends RecyclerView.Adapter<PackageArrayAdapter.MyViewHolder>{
    ArrayList<HashMap<String, String>> packageList;
    Context context;
    /**
     * The list is held by reference; the caller must notify the adapter after changing it.
     */
    public PackageArrayAdapter(Context context, ArrayList<HashMap<String, String>> packageList) {
        this.context=context;
        this.packageList=packageList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.packagelist_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Labels are joined here, so an investment of "5000" shows as "Investment : 5000".
        holder.tvInvestment.setText("Investment : " + packageList.get(position).get("investment"));
        holder.tvPackageName.setText("Package Name : " + packageList.get(position).get("name"));
        // Years and months come from two keys; for example years "2" and month "6" give "Tenure :
        // 2 years, 6 months".
        holder.tvTenure.setText("Tenure : " + packageList.get(position).get("years") +" years, "
                + packageList.get(position).get ("month") + " months");
        // Every map needs an image entry: calling toString on a missing value throws before Glide
        // gets a load request.
        Glide.with(context).load(packageList.get(position).get("image").toString()).into(holder.loanImage);
        // A new listener is set on each bind, so a recycled view always carries the ids of the row
        // it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, DetailPackageActivity.class);
                // Both extras are read from the map at the position captured when this row was
                // bound.
                intent.putExtra("request_id",packageList.get(position).get("request_id"));
                intent.putExtra("dsa_id",packageList.get(position).get("dsa_id"));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return packageList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvTenure,tvPackageName,tvInvestment;
        ImageView loanImage;
        public MyViewHolder(View view) {
            super(view);
            tvTenure = view.findViewById(R.id.txtTenure);
            tvInvestment = view.findViewById(R.id.txtInvestment);
            tvPackageName=view.findViewById(R.id.txtPackageName);
            loanImage = view.findViewById(R.id.loanTypeImage);

        }
    }
}
