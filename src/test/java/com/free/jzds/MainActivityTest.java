/*
 * Checks which tab MainActivity opens for each "tag" extra, and that a tab button swaps the
 * fragment in the container.
 */
package com.free.jzds;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.free.jzds.ui.first.FirstIndex;
import com.free.jzds.ui.second.SecondIndex;
import com.free.jzds.ui.third.ThirdIndex;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    private Fragment shown(MainActivity activity) {
        // Returns the fragment that sits in the container now. After a replace, it changes only
        // once the transaction has run.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void opensOnTheTabThatTagNamesAndItsButtonsSwitchTabs() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(first) instanceof FirstIndex);
        MainActivity second = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tag", "second")).setup().get();
        assertTrue(shown(second) instanceof SecondIndex);
        MainActivity third = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tag", "third")).setup().get();
        assertTrue(shown(third) instanceof ThirdIndex);
        // On the third tab with nobody logged in, the login button is visible.
        assertTrue(third.findViewById(R.id.login_bt).isShown());

        third.findViewById(R.id.tab1).performClick();
        // The click commits its transaction asynchronously, and executePendingTransactions applies
        // it before the check.
        third.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(third) instanceof FirstIndex);
        // Finding the list shows that the first tab's views are now attached.
        assertTrue(third.findViewById(R.id.list) != null);
    }

}
