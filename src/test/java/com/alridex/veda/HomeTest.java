/*
 * Tests the home screen as built from stored settings alone: a cached timeline renders in four
 * ordered sections, an empty one shows a placeholder, the birthday banner appears only on the day,
 * and pull to refresh follows the app bar. Each test gets a fresh TestSchool whose replies map
 * stays empty, so every request is answered with 404 and the screen has to fall back to what is
 * stored.
 */
package com.alridex.veda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alridex.pawan_prakriti_english_secondary_school.R;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.CalenderNotificationUtil;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The screen built from what is stored: the cached timeline, the birthday and the app bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomeTest {
    private TestSchool school;

    /**
     * Lets tests write JSON with single quotes inside Java strings. Every ' becomes ", so a value
     * must not contain an apostrophe. ServerJobsTest uses it too.
     */
    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    @Before
    public void setUp() throws Exception {
        school = new TestSchool();
    }

    @After
    public void tearDown() {
        school.close();
    }

    @Test
    public void cachedTimelineShowsTheFourSectionsInOrder() throws Exception {
        // The cached body includes rows the screen must drop: an unknown data_type 'poll' and a
        // calendar item without start_date. The 'bad' updated dates check that an unparseable date
        // does not keep Sports day or Picnic off the screen.
        TestSchool.settings().edit().putString("timelineResponse", json("{'todays':["
                + "{'data_type':'events','title':'Sports day','updated_date':'bad','start_date':'2026-12-15','end_date':'2026-12-16','image':'','description':'On the field','address':'School','phone':'01'},"
                + "{'data_type':'poll','title':'Unknown kind'},{'data_type':'calendar','title':'No start date'},"
                + "{'data_type':'calendar','title':'Exams begin','start_date':'2026-12-15'}],"
                + "'parents_availability':[{'data_type':'notification','header':'Parents meeting','message':'Come at ten','updated_date':'2026-12-14','can_attend':'1','image':''}],"
                + "'upcoming':[{'data_type':'calendar','title':'Holiday','start_date':'2026-12-25'}],"
                + "'timeline':[{'data_type':'gallery','id':'3','album_name':'Picnic','updated_date':'bad','images':[{'image_thumb':'a.jpg'}]}]}")).commit();
        school.start();
        // No timeline reply is set, so the server answers 404. Waiting for the warning makes sure
        // the failed request has finished before the rows are read.
        school.waitFor(() -> school.shows("Limited internet: the timeline could not be loaded"));

        List<String> texts = school.texts();
        List<String> expected = Arrays.asList("Today", "Sports day", "Exams begin", "Parents' availability", "Parents meeting",
                "Upcoming events", "Holiday", "Timeline", "Picnic");
        // Each expected text must come after the one before it. indexOf gives -1 for a missing
        // text, and -1 > -1 fails, so a missing row fails too.
        int last = -1;
        for (String text : expected) {
            assertTrue(text + " after the row before it in " + texts, texts.indexOf(text) > last);
            last = texts.indexOf(text);
        }
        assertFalse(texts.contains("Unknown kind"));
        assertFalse(texts.contains("No start date"));
    }

    @Test
    public void emptyTimelineShowsThePlaceholder() throws Exception {
        TestSchool.settings().edit().putString("timelineResponse", json("{'todays':[],'parents_availability':[],'upcoming':[],'timeline':[]}")).commit();
        school.start();

        assertEquals(View.GONE, school.activity.findViewById(R.id.recyclerView).getVisibility());
        assertTrue(school.shows("Nothing on the timeline yet"));
        assertTrue(school.shows("The school's events, notices and albums will show here."));
    }

    @Test
    public void birthdayShowsOnlyOnTheDay() throws Exception {
        // The year is fixed at 2010 and the month and day come from today, so only month and day
        // decide the birthday.
        TestSchool.settings().edit().putString("dateOfBirth", new SimpleDateFormat("2010-MM-dd", Locale.US).format(new Date())).commit();
        school.start();
        assertTrue(school.shows("Happy Birthday Ram"));

        // 40 days ahead (86400000 ms per day) always gives a different month and day. start()
        // builds a new activity, which reads the changed setting.
        TestSchool.settings().edit().putString("dateOfBirth", new SimpleDateFormat("2010-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L * 40))).commit();
        school.start();
        assertEquals(View.GONE, school.activity.findViewById(R.id.rlBirthDayLayout).getVisibility());
    }

    @Test
    public void pullToRefreshOnlyWithTheAppBarExpanded() throws Exception {
        school.start();
        AppBarLayout appbar = school.activity.findViewById(R.id.appbar);
        SwipeRefreshLayout swipeRefresh = school.activity.findViewById(R.id.timelineSwipeRefresh);

        // Passing false as the second argument collapses or expands the bar without animation.
        // Swipe refresh must turn off while the bar is collapsed and back on once it is expanded.
        appbar.setExpanded(false, false);
        school.waitFor(() -> !swipeRefresh.isEnabled());
        appbar.setExpanded(true, false);
        school.waitFor(swipeRefresh::isEnabled);
    }

    @Test
    public void durationAndBirthdayRules() {
        // 300000 ms is five minutes. A string that is not a date comes back unchanged, and an
        // empty birth date never counts as a birthday.
        String fiveMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 300000));
        assertEquals("5 minutes ago", Utilities.duration(fiveMinutesAgo));
        assertEquals("yesterday noon", Utilities.duration("yesterday noon"));
        assertFalse(CalenderNotificationUtil.checkBirthday(""));
    }
}
