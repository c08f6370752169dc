/*
 * The app's start screen: a one-column list built from two parallel arrays, where row i shows
 * title i and a tap starts the activity whose class name is entry i.
 */
package com.ixlerel.dev14664.app134629;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The start screen: lists the app's screens; a tap opens one. */
public class MainActivity extends AppCompatActivity {
    /**
     * Class names as strings, resolved only when tapped. Both arrays must keep the same length and
     * order: getItemCount uses this array's length while binding indexes the titles by the same
     * position.
     */
    static final String[] SCREEN_CLASSES = {
            "com.ixlerel.dev14664.app134629.Audioplayer_1579708793_56ffcf9b95",
            "com.ixlerel.dev14664.app134629.Audioplayer_1579709692_43d4bbaea8",
            "com.ixlerel.dev14664.app134629.Audioplayer_1579709964_d4af2ea87e",
            "com.ixlerel.dev14664.app134629.Audioplayer_1579710940_e88c0f5a7b",
            "com.ixlerel.dev14664.app134629.Website_1579711739_a435f8d0da",
    };
    static final int[] SCREEN_TITLES = {
            R.string.Audioplayer_1579708793_56ffcf9b95_activity_title,
            R.string.Audioplayer_1579709692_43d4bbaea8_activity_title,
            R.string.Audioplayer_1579709964_d4af2ea87e_activity_title,
            R.string.Audioplayer_1579710940_e88c0f5a7b_activity_title,
            R.string.Website_1579711739_a435f8d0da_activity_title,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView screens = (RecyclerView) findViewById(R.id.recycler);
        screens.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        screens.setAdapter(new ScreenAdapter());
    }

    final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The simple_list_item_1 row is itself a TextView, which is why the bind step can cast
            // itemView to one.
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(SCREEN_TITLES[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it matches the row's current place; a class name not declared in the
                    // manifest makes startActivity throw.
                    startActivity(new Intent().setClassName(MainActivity.this, SCREEN_CLASSES[holder.getAdapterPosition()]));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from the class array, so an extra title would never show and a
            // missing one would throw when bound.
            return SCREEN_CLASSES.length;
        }
    }
}
