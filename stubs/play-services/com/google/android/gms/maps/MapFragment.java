/* Stand-in of the Google Play services client for this project (not the real library): only the members the app calls. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * Shows the map as a vertical list of its markers, one row per marker. Tapping a row taps that
 * marker's info window.
 */
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);
    private LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        for (Marker marker : map.getMarkers()) {
            addRow(marker);
        }
        return rows;
    }

    @Override
    public void onDestroyView() {
        rows = null;
        super.onDestroyView();
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    void removeRow(int index) {
        if (rows != null) {
            rows.removeViewAt(index);
        }
    }

    void addRow(final Marker marker) {
        if (rows == null) {
            return;
        }
        TextView row = new TextView(rows.getContext());
        row.setText(marker.getTitle() + "\n" + marker.getSnippet());
        row.setPadding(16, 16, 16, 16);
        row.setOnClickListener(v -> map.clickInfoWindow(marker));
        rows.addView(row);
    }
}
