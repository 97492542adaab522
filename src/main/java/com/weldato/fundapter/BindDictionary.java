package com.weldato.fundapter;

import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which view of a row shows which value of an item: text fields and images loaded from a URL.
 */
public class BindDictionary<T> {

    /**
     * LinkedHashMap keeps insertion order, so views are filled in the order they were added.
     * Adding the same view id again replaces the earlier extractor.
     */
    final Map<Integer, StringExtractor<T>> stringFields = new LinkedHashMap<Integer, StringExtractor<T>>();
    final Map<Integer, StringExtractor<T>> imageFields = new LinkedHashMap<Integer, StringExtractor<T>>();
    final Map<Integer, DynamicImageLoader> imageLoaders = new LinkedHashMap<Integer, DynamicImageLoader>();

    public void addStringField(int viewResId, StringExtractor<T> extractor) {
        stringFields.put(viewResId, extractor);
    }

    /**
     * Both maps use the same key, so FunDapter finds each image field's loader by its view id.
     */
    public void addDynamicImageField(int viewResId, StringExtractor<T> extractor, DynamicImageLoader loader) {
        imageFields.put(viewResId, extractor);
        imageLoaders.put(viewResId, loader);
    }
}
