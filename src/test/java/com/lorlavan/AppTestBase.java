package com.lorlavan;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlavan.accounts.PlusSignInUtil;
import com.lorlavan.models.Profile;
import com.lorlavan.stubserver.StubServer;
import com.lorlavan.sync.services.DataSyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Runs each test against a fresh replacement server, and clears the statics that the app keeps
 * for its process, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.PORT);
    }

    @After
    public void endProcess() throws Exception {
        server.stop();
        PlusSignInUtil.getInstance().destroy();
        GoogleApiClient.reset();
        Profile.current = null;
        Field adapter = DataSyncService.class.getDeclaredField("syncAdapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
    }
}
