/*
 * Runs the home screen against TestSchool's local server and checks what each server job shows and
 * stores: the timeline and its cache, payment gateways fetched once a day, homework and
 * assignments, the bus position, and online classes. Tests put reply bodies in school.replies
 * before starting or refreshing, and remove a key to make that path answer 404. refresh and settle
 * wait for the spinner to stop and, when timelineSettings is stored, for one more online_classes
 * request.
 */
package com.alridex.veda;

import static com.alridex.veda.HomeTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alridex.pawan_prakriti_english_secondary_school.R;
import com.alridex.veda.Utilities.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** The jobs that ask the school's server and the bus GPS provider, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ServerJobsTest {
    private TestSchool school;

    /**
     * Builds a reply whose only non-empty section is 'timeline', with one calendar item per title.
     * The first item gets no leading comma, and no titles gives an empty array.
     */
    static String timeline(String... titles) {
        StringBuilder items = new StringBuilder();
        for (String title : titles) items.append(items.length() == 0 ? "" : ",").append("{'data_type':'calendar','title':'").append(title).append("','start_date':'2026-12-01'}");
        return json("{'todays':[],'parents_availability':[],'upcoming':[],'timeline':[" + items + "]}");
    }

    @Before
    public void setUp() throws Exception {
        school = new TestSchool();
        // Every test starts with one timeline row, so the screen has something to show before the
        // test sets its own replies.
        school.replies.put("timeline", timeline("Sports day"));
    }

    @After
    public void tearDown() {
        school.close();
    }

    private SwipeRefreshLayout spinner() {
        return school.activity.findViewById(R.id.timelineSwipeRefresh);
    }

    /** Pulls to refresh and waits for its replies: the spinner stops, after the online classes where they are asked. */
    private void refresh() throws InterruptedException {
        // Counts the earlier online_classes requests, so settle waits for a new one instead of
        // matching an old one.
        int onlineClassesAsked = Collections.frequency(school.asked, "online_classes");
        school.home().onRefresh();
        settle(onlineClassesAsked);
    }

    private void settle(int onlineClassesAsked) throws InterruptedException {
        // Only when timelineSettings is stored does the wait also need a new online_classes
        // request. Without it, the spinner stopping is enough.
        boolean nowItems = TestSchool.settings().contains("timelineSettings");
        school.waitFor(() -> !spinner().isRefreshing() && (!nowItems || Collections.frequency(school.asked, "online_classes") > onlineClassesAsked));
    }

    private void start() throws InterruptedException {
        school.start();
        settle(0);
    }

    @Test
    public void refreshShowsAndCachesTheTimeline() throws Exception {
        school.replies.put("gallery", json("{'message':[{'album_name':'Picnic'}]}"));
        start();
        assertTrue(school.shows("Sports day"));
        // The reply body is cached as it is under timelineResponse.
        assertEquals(timeline("Sports day"), TestSchool.settings().getString("timelineResponse", ""));
        // The gallery cache is written after its own request completes, so it is polled rather
        // than read at once.
        school.waitFor(() -> school.replies.get("gallery").equals(TestSchool.settings().getString("galleryResponse", "")));

        school.replies.put("timeline", timeline("Sports day", "Exams"));
        refresh();
        assertTrue(school.shows("Exams"));
        // Refreshing replaces the rows instead of adding to them, so Sports day appears once.
        assertEquals(1, Collections.frequency(school.texts(), "Sports day"));

        // Without a reply the path answers 404. The screen warns but keeps the rows from the last
        // good reply.
        school.replies.remove("timeline");
        refresh();
        assertTrue(school.shows("Limited internet: the timeline could not be loaded"));
        assertTrue(school.shows("Exams"));

        // With no active network the refresh must send nothing. The sleep gives any stray request
        // time to reach the server, and asked was just cleared.
        shadowOf((ConnectivityManager) school.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        school.asked.clear();
        refresh();
        assertTrue(school.shows("No internet connection"));
        Thread.sleep(200);
        assertEquals(Collections.emptyList(), school.asked);
    }

    @Test
    public void paymentCardFollowsTheGatewaysFetchedOnceADay() throws Exception {
        school.replies.put("payment_gateways", json("{'message':[{'name':'khalti'}]}"));
        school.start();
        school.waitFor(() -> school.shows("Pay the school fees with Khalti"));

        school.replies.put("payment_gateways", json("{'message':[{'name':'khalti'},{'name':'imepay'}]}"));
        // Within the same day the stored check date stops another gateway request, so this refresh
        // does not fetch. Removing PAYMENT_GATEWAY_CHECK_DATE makes the next refresh fetch again.
        refresh();
        TestSchool.settings().edit().remove(Utilities.PAYMENT_GATEWAY_CHECK_DATE).commit();
        refresh();
        // One gateway is named in the card, two give the general wording, and an empty list hides
        // the card.
        school.waitFor(() -> school.shows("Pay the school fees online"));

        school.replies.put("payment_gateways", json("{'message':[]}"));
        TestSchool.settings().edit().remove(Utilities.PAYMENT_GATEWAY_CHECK_DATE).commit();
        refresh();
        school.waitFor(() -> !school.texts().toString().contains("Pay the school fees"));
        // Three fetches in all: one at start and one after each removal of the check date.
        assertEquals(3, Collections.frequency(school.asked, "payment_gateways"));
    }

    @Test
    public void nowShowsHomeworkAndAssignments() throws Exception {
        // homework:true in timelineSettings turns on the Now section, and it also makes settle
        // wait for online classes.
        TestSchool.settings().edit().putString("timelineSettings", json("{'homework':true}")).commit();
        school.replies.put("homework", json("{'status':'true','message':[{'subject':'Maths','homework':'Page 12'}]}"));
        school.replies.put("assignments", json("{'status':'true','message':[{'subject':'Science','title':'Plant cells'}]}"));
        start();
        assertTrue(school.shows("Science: Plant cells"));
        List<String> texts = school.texts();
        // The Now header comes first, then the homework row, and both sit above the Timeline
        // section.
        assertTrue(texts.toString(), 0 <= texts.indexOf("Now") && texts.indexOf("Now") < texts.indexOf("Maths: Page 12") && texts.indexOf("Maths: Page 12") < texts.indexOf("Timeline"));
        // The homework reply is also stored for offline use.
        assertEquals("Page 12", Utilities.getOfflineTimelineHomework().getMessage().get(0).getHomework());

        school.replies.put("homework", json("{'status':'true','message':[]}"));
        school.replies.put("assignments", json("{'status':'true','message':[]}"));
        refresh();
        // Empty homework and assignment lists hide the whole Now section, headers included.
        assertFalse(school.shows("Now"));
        assertFalse(school.shows("Today's homework"));
        assertFalse(school.shows("Today's assignments"));

        // The user leaves the screen before the homework reply arrives: it is still saved.
        school.replies.put("homework", json("{'status':'true','message':[{'subject':'Maths','homework':'Page 13'}]}"));
        // Removing the cached timeline lets the loop below notice when the refreshed reply has
        // been stored. runOneTask moves the main looper one task at a time, so the fragment is
        // removed as soon as that happens, before the homework reply is handled.
        TestSchool.settings().edit().remove("timelineResponse").commit();
        int onlineClassesAsked = Collections.frequency(school.asked, "online_classes");
        school.home().onRefresh();
        for (long end = System.currentTimeMillis() + 15000; !TestSchool.settings().contains("timelineResponse") && System.currentTimeMillis() < end; ) shadowOf(Looper.getMainLooper()).runOneTask();
        // commitNow removes Home at once, not on a later looper pass.
        school.activity.getSupportFragmentManager().beginTransaction().remove(school.home()).commitNow();
        // The homework reply is still saved after Home is gone, and online classes are still
        // asked.
        school.waitFor(() -> Collections.frequency(school.asked, "online_classes") > onlineClassesAsked && "Page 13".equals(Utilities.getOfflineTimelineHomework().getMessage().get(0).getHomework()));
    }

    /**
     * Both routes use device BUS-1, so the bus to show has to be picked by name from the devices
     * reply.
     */
    static String gpsDetails(String morning, String evening) {
        return json("{'status':'true','message':{'bus_route_morning':'" + morning + "','bus_route_evening':'" + evening
                + "','gps_id_morning':'BUS-1','gps_id_evening':'BUS-1','gps':'school-gps','gps_key':'k'}}");
    }

    static String devices(String latitude) {
        // BUS-0 comes first, so picking the first device would be wrong. Only BUS-1's latitude
        // changes between calls.
        return json("{'devices':[{'name':'BUS-0','time':'06:00','lat':1,'lng':1},{'name':'BUS-1','time':'07:30','lat':" + latitude + ",'lng':85.25}]}");
    }

    @Test
    public void nowShowsTheBusWhereItLastWas() throws Exception {
        TestSchool.settings().edit().putString("timelineSettings", json("{'bus_route':true}")).commit();
        school.replies.put("gps_details", gpsDetails("Route A", "Route A"));
        school.replies.put("gps/devices", devices("27.5"));
        start();
        assertTrue(school.shows("Route A"));
        // The time and position come from BUS-1's entry; the position is given as latitude,
        // longitude.
        assertTrue(school.shows("Last update: 07:30\nPosition: 27.5, 85.25"));
        assertTrue(school.texts().toString().contains("Google Play services"));

        school.replies.put("gps/devices", devices("27.6"));
        refresh();
        assertTrue(school.shows("Last update: 07:30\nPosition: 27.6, 85.25"));

        // With the morning route 'Walking', Route B must show whatever time of day the test runs.
        // The devices path is still asked exactly once for the refresh.
        school.replies.put("gps_details", gpsDetails("Walking", "Route B"));
        school.asked.clear();
        refresh();
        assertTrue(school.shows("Route B"));
        assertEquals(1, Collections.frequency(school.asked, "gps/devices"));

        // Without a devices reply, the bus row goes away.
        school.replies.remove("gps/devices");
        refresh();
        assertFalse(school.shows("Route B"));
    }

    @Test
    public void onlineClassesShowAfterTheRefresh() throws Exception {
        // '{}' stores timelineSettings with nothing turned on, which is still enough to make
        // settle wait for online classes.
        TestSchool.settings().edit().putString("timelineSettings", "{}").commit();
        school.replies.put("online_classes", json("{'message':[{'subject':'English','teacher':'Sita','start':'10:00','end':'10:45'}]}"));
        long started = System.currentTimeMillis();
        start();
        assertTrue(school.shows("Online class with Sita, 10:00 to 10:45"));
        // Online classes are asked at least three seconds after start, so the whole wait takes
        // 3000 ms or more.
        assertTrue(System.currentTimeMillis() - started >= 3000);

        // The 404 reaches onFailure, and the class row goes away.
        school.replies.remove("online_classes");
        refresh();
        assertFalse(school.shows("English"));
    }
}
