/*
 * Shows one of three tab fragments in a container. onCreate gives the three tab buttons one shared
 * ButtonListener, then calls its onClick itself with the button that the "tag" extra names, so the
 * first tab opens by the same path as a user's click. Each click builds a new fragment, highlights
 * only the clicked button and replaces whatever the container held.
 */
package com.free.jzds;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.free.jzds.ui.first.FirstIndex;
import com.free.jzds.ui.second.SecondIndex;
import com.free.jzds.ui.third.ThirdIndex;

/**
 * Hosts the three tabs. The "tag" extra picks the tab it opens on: "second", "third", otherwise
 * the first.
 */
public class MainActivity extends FragmentActivity {

    private Button tab1, tab2, tab3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);

        ButtonListener listener = new ButtonListener();
        tab1.setOnClickListener(listener);
        tab2.setOnClickListener(listener);
        tab3.setOnClickListener(listener);

        // A missing extra gives null here; the equals calls start with the constant, so null
        // simply fails both tests and the first tab opens.
        String tag = getIntent().getStringExtra("tag");
        if ("second".equals(tag)) {
            listener.onClick(tab2);
        } else if ("third".equals(tag)) {
            listener.onClick(tab3);
        } else {
            listener.onClick(tab1);
        }
    }

    class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Fragment fragment;
            // The else branch takes tab1 and any other view, so a view that is not tab2 or tab3
            // also opens FirstIndex.
            if (v.getId() == R.id.tab2) {
                fragment = new SecondIndex();
            } else if (v.getId() == R.id.tab3) {
                fragment = new ThirdIndex();
            } else {
                fragment = new FirstIndex();
            }
            // All three backgrounds are set on each click, the focus shape on the clicked button
            // and the plain shape on the rest, so exactly one tab stays highlighted.
            tab1.setBackgroundResource(v == tab1 ? R.drawable.shape_focus : R.drawable.shape);
            tab2.setBackgroundResource(v == tab2 ? R.drawable.shape_focus : R.drawable.shape);
            tab3.setBackgroundResource(v == tab3 ? R.drawable.shape_focus : R.drawable.shape);
            // replace drops the previous tab's fragment, and each click builds a new instance, so
            // a tab does not keep its fragment between visits.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

}
