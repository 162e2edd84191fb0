/*
 * Tests that ProBaseAdapter's update methods write into the very list passed to its constructor
 * rather than swapping in a new one. updateDataClear replaces the contents, updateData appends,
 * getList returns that same object, and getItemCount follows its size. The last step passes the
 * adapter's own list back to updateDataClear and expects its contents to survive.
 */
package com.wt.weiutils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens keep the list they gave the adapter and read it by position after each update. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdapterTest {

    /**
     * Minimal concrete adapter: the overridden hooks do nothing, so only ProBaseAdapter's list
     * handling is exercised.
     */
    static class Rows extends ProBaseAdapter<String> {
        Rows(List<String> list) {
            super(RuntimeEnvironment.getApplication(), list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public void onUpdateHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        }
    }

    @Test
    public void updatesChangeTheScreensOwnList() {
        // A resizable ArrayList is needed because the adapter writes into it; a bare Arrays.asList
        // list is fixed-size.
        ArrayList<String> screenList = new ArrayList<>(Arrays.asList("old"));
        Rows adapter = new Rows(screenList);

        // "old" is dropped and the new rows copied in, giving [a, b] in the same list object.
        adapter.updateDataClear(new ArrayList<>(Arrays.asList("a", "b")));
        assertSame(screenList, adapter.getList());
        assertEquals(Arrays.asList("a", "b"), screenList);

        // Appends without clearing: [a, b] plus [c] gives [a, b, c], so the count is 3.
        adapter.updateData(new ArrayList<>(Arrays.asList("c")));
        assertEquals(Arrays.asList("a", "b", "c"), screenList);
        assertEquals(3, adapter.getItemCount());

        // Source and target are one object here, so the expected [a, b, c] holds only if the
        // adapter does not empty the list before copying from it; clearing first would leave [].
        adapter.updateDataClear(screenList); // the screen refilled its own list
        assertEquals(Arrays.asList("a", "b", "c"), screenList);
    }
}
