/*
 * Binds a list of DataLokasiDaruratAdmin into card_laporan cards showing title, address, request
 * time, status and photo. When foto is empty, the card shows a placeholder image. Each bind
 * attaches a fresh click listener that captures that row's item, so a recycled card always opens
 * the detail for the report it currently shows. Coordinates are turned into text before they are
 * passed on.
 */
package com.ic.smarthope247_v2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One card per report. A tap opens AdminLaporanVirusDetailActivity with every field as a String
 * extra.
 */
public class CustomAdapterLokasiDaruratAdmin extends RecyclerView.Adapter<CustomAdapterLokasiDaruratAdmin.ViewHolder> {

    /**
     * Used both for Picasso loads and for starting the detail screen.
     */
    private Context context;
    /**
     * Held as given, not copied. getItemCount and onBindViewHolder read it directly.
     */
    private List<DataLokasiDaruratAdmin> my_data;

    public CustomAdapterLokasiDaruratAdmin(Context context, List<DataLokasiDaruratAdmin> my_data) {
        this.context = context;
        this.my_data = my_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_laporan, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener below captures the item bound at this position.
        final DataLokasiDaruratAdmin data = my_data.get(position);

        holder.txtJudul.setText(data.getJudul_komplain());
        holder.txtAlamat.setText(data.getAlamat_komplain());
        holder.txtWaktu.setText(data.getTimeofrequest());
        holder.txtStatus.setText(data.getStatus());

        // TextUtils.isEmpty is true for both null and "", so both get the placeholder. A literal
        // "null" string counts as non-empty and goes to Picasso.
        if (!TextUtils.isEmpty(data.getFoto())) {
            Picasso.with(context).load(data.getFoto()).placeholder(R.drawable.placeholder_foto).into(holder.ivFoto);
        } else {
            // Setting the placeholder explicitly replaces any photo left on a recycled card.
            holder.ivFoto.setImageResource(R.drawable.placeholder_foto);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AdminLaporanVirusDetailActivity.class);
                intent.putExtra("id_km", data.getId_km());
                intent.putExtra("judul_komplain", data.getJudul_komplain());
                intent.putExtra("keterangan_komplain", data.getKeterangan_komplain());
                intent.putExtra("alamat_komplain", data.getAlamat_komplain());
                intent.putExtra("timeofrequest", data.getTimeofrequest());
                intent.putExtra("name", data.getName());
                intent.putExtra("telephone_number", data.getTelephone_number());
                intent.putExtra("status", data.getStatus());
                intent.putExtra("name_masalah", data.getName_masalah());
                intent.putExtra("foto", data.getFoto());
                // String.valueOf on a null Double gives "null". For example, 1.5 becomes "1.5".
                intent.putExtra("latitude", String.valueOf(data.getLatitude()));
                intent.putExtra("longitude", String.valueOf(data.getLongitude()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty: zero items.
        return my_data == null ? 0 : my_data.size();
    }

    /**
     * Looks up the card's views once per inflated card, so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivFoto;
        TextView txtJudul, txtAlamat, txtWaktu, txtStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            ivFoto = (ImageView) itemView.findViewById(R.id.ivFoto);
            txtJudul = (TextView) itemView.findViewById(R.id.txtJudul);
            txtAlamat = (TextView) itemView.findViewById(R.id.txtAlamat);
            txtWaktu = (TextView) itemView.findViewById(R.id.txtWaktu);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
        }
    }
}
