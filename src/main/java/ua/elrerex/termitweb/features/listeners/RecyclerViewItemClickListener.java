/*
 * Callback interface that passes a clicked view and the position of its item to whoever implements
 * it.
 */
package ua.elrerex.termitweb.features.listeners;

import android.view.View;

public interface RecyclerViewItemClickListener {

    void onRecyclerViewItemClick(final View v, final int position);
}
