/*
 * Supplies the text or image URL that FunDapter binds for one item at its position.
 */
package com.weldato.fundapter.extractors;

public interface StringExtractor<T> {

    String getStringValue(T item, int position);
}
