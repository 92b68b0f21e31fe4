/*
 * Holds one row's TextView reference for reuse by a list adapter.
 */
package com.dalnotro.happiness.search;

import android.widget.TextView;

class ViewHolder
    {
        TextView textView;
    }
