/*
 * Adapts an item list to a ListView by inflating the given layout for each row, or reusing a
 * recycled row, and filling it from a BindDictionary. Each string field's extractor writes text
 * into its TextView. Each image field's extractor yields a URL, which goes to the loader
 * registered under the same view id. Item ids are simply positions, and a null list counts as
 * empty.
 */
package com.weldato.fundapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldato.fundapter.extractors.StringExtractor;

import java.util.ArrayList;
import java.util.Map;

/**
 * A list adapter that inflates one layout per row and fills its views from a BindDictionary.
 */
public class FunDapter<T> extends BaseAdapter {

    private Context context;
    private ArrayList<T> items;
    private int layout;
    private BindDictionary<T> dictionary;

    public FunDapter(Context context, ArrayList<T> items, int layout, BindDictionary<T> dictionary) {
        this.context = context;
        this.items = items;
        this.layout = layout;
        this.dictionary = dictionary;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getItem for a position in it.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old content, and only the views named in the dictionary are
        // rewritten below.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        T item = getItem(position);

        for (Map.Entry<Integer, StringExtractor<T>> entry : dictionary.stringFields.entrySet()) {
            View field = view.findViewById(entry.getKey());
            // A missing id, or a view that is not a TextView, is skipped silently rather than
            // failing the row.
            if (field instanceof TextView) {
                ((TextView) field).setText(entry.getValue().getStringValue(item, position));
            }
        }

        for (Map.Entry<Integer, StringExtractor<T>> entry : dictionary.imageFields.entrySet()) {
            View field = view.findViewById(entry.getKey());
            if (field instanceof ImageView) {
                String url = entry.getValue().getStringValue(item, position);
                // The loader is looked up by the same view id as the extractor;
                // addDynamicImageField always stores both, so the lookup finds one for every image
                // field.
                dictionary.imageLoaders.get(entry.getKey()).loadImage(url, (ImageView) field);
            }
        }
        return view;
    }
}
