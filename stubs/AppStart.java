package stubs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import me.akb.mmringtone.HomeActivity;
import me.akb.mmringtone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher would, under Robolectric (the phone here), against the
 * ringtone server stand-in and the contacts stand-in, and prints what the screens show until Home.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        RingtoneServer server = RingtoneServer.start(0, "stubs/catalogue.tsv");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ContactsStub.register();

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity starter = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launched " + starter.getClass().getSimpleName());
        ProgressBar bar = starter.findViewById(R.id.ProgBar);
        TextView msg = starter.findViewById(R.id.Msg);
        while (!starter.isFinishing()) {
            Thread.sleep(100); // the count arrives on a real thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            System.out.println("  progress " + bar.getProgress() + "%  " + msg.getText());
        }

        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListView list = home.getListView();
        System.out.println("Home:");
        for (int i = 0; i < list.getCount(); i++)
            System.out.println("  " + list.getItemAtPosition(i));
        server.stop();
    }
}
