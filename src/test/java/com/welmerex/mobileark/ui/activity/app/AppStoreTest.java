/*
 * Checks the store screens against three apps seeded on the server in two categories.
 * AppStoreActivity lists them all, AppStoreListActivity lists them by category, and
 * AppSearchActivity lists them by keyword. rows() waits for the adapter count, lays the
 * RecyclerView out so its rows exist, and reads each row's name.
 */
package com.welmerex.mobileark.ui.activity.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app store against the back-end stand-in: the library, the categories and a search. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest extends BackendTestBase {

    /** Names shown by the rows of a list once it has n rows. */
    private static List<String> rows(final RecyclerView list, final int n) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == n);
        // A RecyclerView creates no child views until it is measured and laid out. getChildCount
        // counts only laid-out rows, so the 480 by 2000 box must be tall enough for every row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.mobark_app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void storeListsAppsByCategoryAndKeyword() throws Exception {
        server.getAppStore().addApp("oa", "4", "OA Approval", "1.0", "Office").description = "leave and expenses";
        server.getAppStore().addApp("crm", "4", "CRM", "2.1", "Sales");
        server.getAppStore().addApp("mail", "4", "Mail", "1.0", "Office");
        login("amy", "pw1");

        AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        // Rows come in the order the apps were added.
        assertEquals(List.of("OA Approval", "CRM", "Mail"), rows(store.findViewById(R.id.app_all_list), 3));

        store.findViewById(R.id.mobark_app_category).performClick();
        RecyclerView categories = store.findViewById(R.id.category_list);
        // There are two categories, Office and Sales. The first row is Office, and its click
        // starts the list screen with "Office" as "categoryId".
        waitFor(() -> categories.getAdapter().getItemCount() == 2);
        categories.measure(0, 0);
        categories.layout(0, 0, 480, 2000);
        categories.getChildAt(0).performClick();
        Intent byCategory = shadowOf(store).getNextStartedActivity();
        assertEquals("Office", byCategory.getStringExtra("categoryId"));
        AppStoreListActivity office = Robolectric.buildActivity(AppStoreListActivity.class, byCategory).setup().get();
        assertEquals(List.of("OA Approval", "Mail"), rows(office.findViewById(R.id.appstorelist_listview), 2));

        AppSearchActivity search = Robolectric.buildActivity(AppSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.appsearch_keyword)).setText("expenses");
        search.findViewById(R.id.appsearch_button).performClick();
        // "expenses" appears only in the OA description, so the search matches description text as
        // well as names.
        assertEquals(List.of("OA Approval"), rows(search.findViewById(R.id.appsearch_list), 1));
    }
}
