/*
 * Factory that builds a view inside the given parent.
 */
package com.jalrolio.loadmore;

import android.view.View;
import android.view.ViewGroup;

public interface FooterViewCreator {
    View onCreateView(ViewGroup parent);
}
