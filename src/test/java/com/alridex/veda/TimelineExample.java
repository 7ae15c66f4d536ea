/*
 * Builds MainActivity as a signed-in user with homework and bus route turned on, lets the main
 * looper run for five seconds so the replies and the delayed online classes request can arrive,
 * then prints each timeline row. Each row is printed as its visible texts joined by ' | '.
 */
package com.alridex.veda;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alridex.pawan_prakriti_english_secondary_school.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way it runs here, Robolectric being its host, against the replacement of the
 * school's server (stubs/school_server.py on port 8080), signed in as user 7 of stubs/school.json,
 * and prints the rows of the timeline. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class TimelineExample {

    @Test
    public void printTimeline() throws Exception {
        // timelineSettings is written as plain JSON with double quotes, since json() from HomeTest
        // is not used here.
        TestSchool.settings().edit()
                .putString("userName", "asha").putBoolean("loggedInasha", true).putString("name", "Asha")
                .putString("dateOfBirth", "2014-03-02").putString("primaryColor", "#1565C0")
                .putString("app_user_id", "7").putString("publicKey", "asha-key")
                .putString("timelineSettings", "{\"homework\":true,\"bus_route\":true}").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The online classes are asked for 3 s after the refresh.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView timeline = activity.findViewById(R.id.recyclerView);
        // getChildCount counts only the rows the RecyclerView has laid out; the tall h4000dp
        // screen lets more of them be laid out.
        for (int i = 0; i < timeline.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            TestSchool.collect(timeline.getChildAt(i), texts);
            // Newlines inside a text, such as the two lines of the bus position, become spaces so
            // each row prints on one line.
            System.out.println(String.join(" | ", texts).replace('\n', ' '));
        }
    }
}
