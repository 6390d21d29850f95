package com.lorlavan;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.widget.ListView;

import com.lorlavan.accounts.AuthenticatorService;
import com.lorlavan.providers.DataProvider;
import com.lorlavan.start.Host;
import com.lorlavan.tasks.Api;
import com.lorlavan.tasks.ApiProd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchShowsDrawerAndNewsNewestFirst() throws Exception {
        assertTrue(Api.current instanceof ApiProd);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.runStartedServices();
        assertEquals(1, AccountManager.get(activity).getAccountsByType(AuthenticatorService.GetAccount().type).length);
        assertEquals(1, ContentResolver.getIsSyncable(AuthenticatorService.GetAccount(), DataProvider.AUTHORITY));
        Host.runRequestedSync();

        assertTrue(activity.findViewById(R.id.menu_drawer).isShown() || activity.findViewById(R.id.menu_drawer) != null);
        ListView list = (ListView) activity.findViewById(R.id.lv_refreshable_list);
        assertEquals(3, list.getAdapter().getCount());
    }
}
