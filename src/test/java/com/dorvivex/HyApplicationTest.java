/*
 * Runs offline and covers two things. The first test waits for the reachability check to report
 * internet. It then lets an uncaught exception end a worker thread. It checks that the crash
 * leaves one log file, finishes the router list and kills the process. The second test posts
 * internet and network events to the application's event bus. It checks that only one reconnect
 * task is running afterwards.
 */
package com.dorvivex;

import android.os.Process;

import com.dorvivex.activities.RouterListActivity;
import com.dorvivex.utils.common.FileUtils;
import com.dorvivex.utils.event.InternetStatusChangedEvent;
import com.dorvivex.utils.event.NetworkStatusChangedEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Offline: the reachability ping, the cloud reconnect it starts, and a crash. */
@RunWith(RobolectricTestRunner.class)
public class HyApplicationTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void thePingFindsTheInternetAndACrashIsLoggedBeforeTheAppExits() throws Exception {
        AppHost.introSeen();
        host.launch();
        RouterListActivity list = host.until(RouterListActivity.class, 20000);
        // The crash is raised only after the app reports internet, so the reachability check has
        // finished before the process is killed.
        host.until(() -> AppHost.app().isInternet(), 10000);

        // The exception is left uncaught on purpose, so it reaches the app's default handler
        // rather than the test thread.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker crashed");
        });
        worker.start();
        worker.join();
        File[] logs = new File(FileUtils.getExceptionDirectory()).listFiles();
        // Exactly one file is expected, so the handler writes one log per crash into the exception
        // directory.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The log opens with the version header lines and also holds the exception message. The
        // whole log is the failure message, so a mismatch shows what was written.
        assertTrue(log, log.startsWith("versionName:1.0\nversionCode:1\n") && log.contains("worker crashed"));
        assertTrue(list.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theInternetComingBackDuringACloudReconnectStartsNoSecondOne() throws Exception {
        HyApplication app = AppHost.app();
        host.until(app::isInternet, 10000);
        // Internet lost, then a network change, then internet back. The drop and the change start
        // a cloud reconnect, and the recovery must not start another.
        HyApplication.postEvent(new InternetStatusChangedEvent(false));
        HyApplication.postEvent(new NetworkStatusChangedEvent());
        HyApplication.postEvent(new InternetStatusChangedEvent(true));
        // The private executor is read by reflection and cast. The test fails with a
        // ClassCastException if the field holds some other kind of executor.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Ui.field(app, "mScheduledExecutorService");
        // The pause gives the three posted events time to be handled before the active threads are
        // counted.
        AppHost.sleep(300);
        assertEquals(1, executor.getActiveCount());
    }
}
