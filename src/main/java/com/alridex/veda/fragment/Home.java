/*
 * Shows a school home timeline in a fragment: on view creation it rebuilds the list from the
 * timeline JSON cached in shared preferences, and on every resume or pull-to-refresh it fetches
 * fresh JSON, stores it, clears the adapter and rebuilds from the stored copy. When the user is
 * logged in and timeline settings exist, it then adds "Now" entries from today's homework and
 * assignments, the tracked school bus position and ongoing online classes. A payment card is added
 * or removed from stored gateway flags. All of these paths share one adapter, the shared
 * preferences instance and the swipe-refresh spinner, which each asynchronous reply switches off
 * on its own.
 */
package com.alridex.veda.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.alridex.pawan_prakriti_english_secondary_school.R;
import com.alridex.veda.Account.unused.api.AccountJsonV2;
import com.alridex.veda.Utilities.UserUtil;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.adapter.TimelineRecyclerViewAdapter;
import com.alridex.veda.helper.CalenderNotificationUtil;
import com.alridex.veda.interfaces.AssignmentDataHolder;
import com.alridex.veda.interfaces.GalleryDataHolder;
import com.alridex.veda.interfaces.GpsDetailsDataHolder;
import com.alridex.veda.interfaces.GpsDeviceListHolder;
import com.alridex.veda.interfaces.TimelineDataHolder;
import com.alridex.veda.json.AssignmentTodayJson;
import com.alridex.veda.json.BasicDataJson;
import com.alridex.veda.json.BusGpsLocationsJson;
import com.alridex.veda.json.GetGpsDetails;
import com.alridex.veda.model.AssignmentListOfDataModel;
import com.alridex.veda.model.BusGpsLocationModel;
import com.alridex.veda.model.TimelineAssignmentModel;
import com.alridex.veda.model.TimelineHomeworkModel;
import com.alridex.veda.model.TimelineNowBusRouteModel;
import com.alridex.veda.model.Timeline_CalendarModel;
import com.alridex.veda.model.Timeline_DividerModel;
import com.alridex.veda.model.Timeline_EventsModel;
import com.alridex.veda.model.Timeline_GalleryModel;
import com.alridex.veda.model.Timeline_NotificationModel;
import com.alridex.veda.online_classs.OnlineClassRequest;
import com.alridex.veda.online_classs.OnlineClassRequestModel;
import com.solidfire.gson.Gson;
import com.solidfire.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both to pull-to-refresh gestures and to app bar collapse offsets, so refreshing can be
 * limited to a fully expanded bar.
 */
public class Home extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener {

    private SwipeRefreshLayout timelineSwipeRefresh;
    private View view;
    /**
     * Created once per view in onCreateView and then cleared and refilled by each refresh rather
     * than replaced, so every helper below writes into the same instance.
     */
    private TimelineRecyclerViewAdapter timelineRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private String primaryColor;
    private LinearLayout homeFragment;
    private RelativeLayout noDataRelativeRl;
    private ImageView schoolLogo;
    /**
     * Last homework reply parsed by Gson, kept so its status and message list can be checked
     * before it is saved and shown.
     */
    private TimelineHomeworkModel timelineHomeworkModel;
    /**
     * A single model reused for every bus "Now" entry; getRouteList overwrites its name,
     * coordinates and time in place before handing it to the adapter.
     */
    private TimelineNowBusRouteModel timelineNowBusRouteModel;
    private String selectedBusNameMorning, selectedBusNameEvening, userName;
    /**
     * Filled together with gpsBusLocationModelsList by getRouteList; both start empty here and are
     * rebuilt on each GPS device reply.
     */
    private List<String> busNameList;
    private List<TimelineNowBusRouteModel> gpsBusLocationModelsList;
    private RelativeLayout no_data_placeholder;
    private AppBarLayout appbar;
    /**
     * Toggled by the app bar offset handlers at scroll fractions of 0.9 and 0.3.
     */
    private boolean mIsTheTitleVisible = false, mIsTheTitleContainerVisible = true;
    private SharedPreferences sharedPreferences;
    /**
     * Index of the tracked device inside the parallel bus lists, found by matching the device id
     * against the device names.
     */
    private int positionOfList = 0;
    /**
     * Completion callback for getTimelineData, invoked synchronously with "true" only after all
     * four timeline sections are parsed; on a missing cache or a JSON error it is not invoked at
     * all.
     */
    interface Status {
        void setStatus(String status);
    }

    /**
     * Read per user: the preference key is "loggedIn" followed by the stored user name, and it
     * gates the logged-in only Now data in refreshData.
     */
    private Boolean loginStatus = false;


    @Override
    public void onPause() {
        super.onPause();
        // Resets the list to its top so the timeline is shown from the beginning when the user
        // comes back.
        if (recyclerView != null) recyclerView.scrollToPosition(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be found before sharedPreferences is read and before getTimelineData fills
        // the adapter, so this order matters.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initializeViews();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

        String schoolLogoUri = sharedPreferences.getString("logo", "");
        // Loads the school logo through Glide from the URI string stored under "logo".
        Glide.with(requireContext()).load(schoolLogoUri).into(schoolLogo);

        primaryColor = sharedPreferences.getString("primaryColor", "");
        userName = sharedPreferences.getString("userName", "");
        // The login flag is looked up with the user name appended, e.g. user name "s101" reads the
        // boolean "loggedIns101".
        loginStatus = sharedPreferences.getBoolean("loggedIn" + userName, false);

        // Receives this fragment as well as the saved state, so the adapter can call back into
        // public methods here such as initialiseMap.
        timelineRecyclerViewAdapter = new TimelineRecyclerViewAdapter(getContext(), this, savedInstanceState);

        // Fills the list from the cached response straight away, before any network reply, so a
        // stored timeline is visible while refreshData fetches new data.
        getTimelineData(new Status() {
            @Override
            public void setStatus(String status) {
                if (status.equals("true")) setRecyclerView();
            }
        });

        // Created after the first getTimelineData call; that call only reaches gatewayResponse and
        // the adapter, not these lists.
        busNameList = new ArrayList<>();
        gpsBusLocationModelsList = new ArrayList<>();

        timelineSwipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#FFFFFF"));
        // The spinner colour comes from the hex string stored under "primaryColor".
        timelineSwipeRefresh.setColorSchemeColors(Color.parseColor(primaryColor));
        timelineSwipeRefresh.setOnRefreshListener(this);
        // Registers for collapse offsets so onOffsetChanged can turn pull-to-refresh on and off.
        appbar.addOnOffsetChangedListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Runs here rather than in onCreateView because setUpBirthdayView reads views through
        // getView(), which is set only after onCreateView has returned.
        setUpBirthdayView();

        super.onViewCreated(view, savedInstanceState);
    }

    private void setUpBirthdayView() {

        // Shows the birthday banner only when CalenderNotificationUtil.checkBirthday accepts the
        // stored "dateOfBirth"; otherwise the banner is hidden so it does not remain from an
        // earlier check.
        if (CalenderNotificationUtil.checkBirthday(sharedPreferences.getString("dateOfBirth", ""))) {

            getView().findViewById(R.id.rlBirthDayLayout).setVisibility(View.VISIBLE);

            TextView tvBirthdayHeader = getView().findViewById(R.id.messageHeader);

            // The greeting uses the stored display "name", not the user name used for the login
            // key.
            tvBirthdayHeader.setText("Happy Birthday " + sharedPreferences.getString("name", ""));

        } else {
            getView().findViewById(R.id.rlBirthDayLayout).setVisibility(View.GONE);

        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reads the user and login flag again before each refresh so refreshData's logged-in
        // branch uses the values current at resume time.
        userName = sharedPreferences.getString("userName", "");
        loginStatus = sharedPreferences.getBoolean("loggedIn" + userName, false);

        // Runs on every resume, including the first after onCreateView, so the list built from the
        // cache is replaced once the network reply arrives.
        refreshData();
        super.onResume();
    }

    /**
     * Expects view to be already inflated; each lookup reads from that root.
     */
    private void initializeViews() {
        appbar = view.findViewById(R.id.appbar);
        schoolLogo = view.findViewById(R.id.schoolLogo);
        recyclerView = view.findViewById(R.id.recyclerView);
        timelineSwipeRefresh = view.findViewById(R.id.timelineSwipeRefresh);
        homeFragment = view.findViewById(R.id.homeFragment);
        noDataRelativeRl = view.findViewById(R.id.noDataRelativeRl);
        no_data_placeholder = view.findViewById(R.id.no_data_placeholder);
        // The bus model is created once here and then mutated by every bus reply, never recreated.
        timelineNowBusRouteModel = new TimelineNowBusRouteModel();
    }

    /**
     * Attaches the adapter only when it already holds items; with none, the list is hidden and the
     * shared no-data placeholder is shown with the timeline title and message and without its
     * image.
     */
    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (timelineRecyclerViewAdapter.getItemCount() > 0) {
            noDataRelativeRl.setVisibility(View.GONE);
            no_data_placeholder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(timelineRecyclerViewAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            noDataRelativeRl.setVisibility(View.VISIBLE);
            no_data_placeholder.setVisibility(View.VISIBLE);
            no_data_placeholder.findViewById(R.id.no_data_holder_iv).setVisibility(View.GONE);
            ((TextView) no_data_placeholder.findViewById(R.id.no_data_header)).setText(R.string.no_timeline_data_ph_title);
            ((TextView) no_data_placeholder.findViewById(R.id.no_data_footer)).setText(R.string.no_timeline_ph_message);
        }
    }

    /**
     * Forwards the create and resume lifecycle calls to the given MapView, then initialises the
     * Maps SDK with the activity; any exception from initialisation is only printed.
     */
    public void initialiseMap(Bundle savedInstanceState, MapView mapView) {
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only for a logged-in user, using the same "loggedIn" plus user name key as
     * onCreateView.
     */
    private void gatewayResponse() {

        String userId = sharedPreferences.getString("userName", "");
        if (sharedPreferences.getBoolean("loggedIn" + userId, false)) {

            Utilities utilities = new Utilities(requireContext());
            //Call Payment Gateway API only when the stored check date says it is due
            if (utilities.checkDateToCallPaymentGatewayApi()) {
                // getPayCard below shows the card of the stored flags at once; the reply stores
                // the new flags and shows their card.
                AccountJsonV2 accountJsonV2 = new AccountJsonV2(requireContext());
                accountJsonV2.getAllPaymentGateways(new AccountJsonV2.PaymentGatewayResponseHolder() {
                    @Override
                    public void setResponse(Boolean status, String jsonString, String message) {
                        getPayCard();
                    }
                });
            }
            // Runs whether or not the gateway request was started, so the card reflects the stored
            // flags even when no check is due.
            getPayCard();
        }
    }

    /**
     * Picks the card from three stored flags: with "showpaymentoption" false the card is removed;
     * with it true, "hasMultiplePaymentGateway" true adds the "MultipleGateway" card, otherwise
     * the single gateway name is matched case-insensitively, so "KHALTI" gives "Khalti" and
     * "imepay" gives "ImePay". Any other name adds nothing and removes nothing.
     */
    private void getPayCard() {
        try {
            if (sharedPreferences.getBoolean("showpaymentoption", false)) {
                if (sharedPreferences.getBoolean("hasMultiplePaymentGateway", false)) {
                    timelineRecyclerViewAdapter.addKhaltiCard("MultipleGateway");
                } else {
                    String paymentGatewayName = sharedPreferences.getString("singlePaymentGatewayName", "");
                    if (paymentGatewayName.equalsIgnoreCase("khalti")) {
                        timelineRecyclerViewAdapter.addKhaltiCard("Khalti");
                    } else if (paymentGatewayName.equalsIgnoreCase("imePay")) {
                        timelineRecyclerViewAdapter.addKhaltiCard("ImePay");
                    }
                }
            } else {
                timelineRecyclerViewAdapter.removeKhaltiCard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the user's assigned bus routes and GPS device ids, then starts at most one device
     * location request for the route that matters now.
     */
    private void getBusTimelineData() {
        String appId = sharedPreferences.getString("app_user_id", "");
        String publicKey = sharedPreferences.getString("publicKey", "");
        // Turns the spinner on only if it is off; the reply below turns it off again before
        // getRouteList may switch it off once more.
        if (!timelineSwipeRefresh.isRefreshing()) timelineSwipeRefresh.setRefreshing(true);
        new GetGpsDetails().getGpsDetails(appId, publicKey, new GpsDetailsDataHolder() {
            @Override
            public void setGpsDataHolder(String status, String response) {
                if (timelineSwipeRefresh.isRefreshing()) timelineSwipeRefresh.setRefreshing(false);
                if (status.equals("true")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Each of these keys is read with getString, so a missing key throws
                        // JSONException, which the catch below prints, and no bus entry is added.
                        JSONObject responseObject = jsonObject.getJSONObject("message");
                        String busRouteMorning = responseObject.getString("bus_route_morning");
                        String busRouteEvening = responseObject.getString("bus_route_evening");
                        String deviceIdMorning = responseObject.getString("gps_id_morning");
                        String deviceIdEvening = responseObject.getString("gps_id_evening");
                        String busRegNo = responseObject.getString("gps");
                        String gpsKey = responseObject.getString("gps_key");
                        selectedBusNameMorning = busRouteMorning;
                        selectedBusNameEvening = busRouteEvening;

                        // An empty "gps" value means no tracked bus, so no location request is
                        // made.
                        if (!busRegNo.isEmpty()) {
                            // When either route is a walking route, only the route that is not
                            // walking is requested, and neither is when both are; examples:
                            // morning "Walking", evening "Route A" requests only the evening
                            // device.
                            if (selectedBusNameMorning.contains("Walking") || selectedBusNameEvening.contains("Walking")) {
                                if (!selectedBusNameMorning.contains("Walking"))
                                    getRouteList(busRegNo, gpsKey, deviceIdMorning, busRouteMorning);
                                if (!selectedBusNameEvening.contains("Walking"))
                                    getRouteList(busRegNo, gpsKey, deviceIdEvening, busRouteEvening);
                            } else if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) > 12) {
                                getRouteList(busRegNo, gpsKey, deviceIdEvening, busRouteEvening);
                            } else {
                                getRouteList(busRegNo, gpsKey, deviceIdMorning, busRouteMorning);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * busNameList and gpsBusLocationModelsList are parallel: each device appends one entry to
     * both, so the same index in each refers to the same bus. Both are cleared first, so each
     * reply's lists are its own.
     */
    private void getRouteList(String busId, String gpsKey, String deviceIdFromDeviceNmae, String busName) {
        // Logs in to the GPS service with the bus registration and key and receives the full
        // device list, from which one device is picked by name.
        new BusGpsLocationsJson().requestGpsLogin(busId, gpsKey, new GpsDeviceListHolder() {
            @Override
            public void setGPSDeviceList(List<BusGpsLocationModel> gpsDeviceList) {
                // The spinner is stopped as soon as a reply arrives, before any parsing.
                if (timelineSwipeRefresh.isRefreshing())
                    timelineSwipeRefresh.setRefreshing(false);
                try {
                    busNameList.clear();
                    gpsBusLocationModelsList.clear();
                    for (BusGpsLocationModel device : gpsDeviceList) {
                        TimelineNowBusRouteModel gpsBusLocationModel = new TimelineNowBusRouteModel(device.getBusName(), device.getLastUpdateTime(), device.getLatitude(), device.getLongitude());
                        gpsBusLocationModelsList.add(gpsBusLocationModel);
                        busNameList.add(device.getBusName());
                    }

                    if (busNameList != null) {
                        // Matches the device id against the device names; e.g. names ["B1", "B2"]
                        // and id "B2" give index 1, and that entry's coordinates and time are
                        // copied. An id not in the list gives -1, so the get below throws and the
                        // catch drops this reply without a Now entry.
                        positionOfList = busNameList.indexOf(deviceIdFromDeviceNmae);
                        timelineNowBusRouteModel.setBusName(busName);
                        timelineNowBusRouteModel.setBusLongitude(gpsBusLocationModelsList.get(positionOfList).getBusLongitude());
                        timelineNowBusRouteModel.setBusLatitude(gpsBusLocationModelsList.get(positionOfList).getBusLatitude());
                        timelineNowBusRouteModel.setLastLocationTime(gpsBusLocationModelsList.get(positionOfList).getLastLocationTime());
                        // Sends the shared bus model with a "Now" divider and no homework; the
                        // adapter is then told to refresh its rows.
                        addNowToTimeline(new Timeline_DividerModel("divider", getResources().getString(R.string.now)), timelineNowBusRouteModel, null);
                        timelineRecyclerViewAdapter.notifiyRecyclerViewDataChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // A failed GPS request only stops the spinner; any Now bus entry already shown is
                // left as it is.
                if (timelineSwipeRefresh.isRefreshing())
                    timelineSwipeRefresh.setRefreshing(false);
            }
        });
    }


    /**
     * Online, it removes the previous assignment rows, then runs two independent requests, today's
     * assignments and today's homework, whose replies may arrive in either order. Offline, it
     * falls back to the homework copy saved by an earlier online reply.
     */
    private void getHomeWorkNowData() {

        String appUserId = sharedPreferences.getString("app_user_id", "");
        String publicKey = sharedPreferences.getString("publicKey", "");

        if (new Utilities(getActivity()).hasInternetConnection()) {

            timelineRecyclerViewAdapter.removePreviousAssignmentData();
            AssignmentTodayJson assignmentTodayJson = new AssignmentTodayJson();
            assignmentTodayJson.getTodaysAssignment(getContext(), new AssignmentTodayJson.TimelineAssignmentListener() {
                @Override
                public void onAssignmentListReceived(List<AssignmentListOfDataModel> dataModelList) {
                    Utilities.showDebug("Assignment Response", new Gson().toJson(dataModelList));
                    // An empty assignment list adds nothing, so the rows removed above stay
                    // removed.
                    if (dataModelList.size() > 0) {
                        TimelineAssignmentModel timelineAssignmentModel = new TimelineAssignmentModel(dataModelList);
                        timelineRecyclerViewAdapter.addNowAssignment(timelineAssignmentModel);
                    }
                }
            });

            AssignmentTodayJson assignmentJson = new AssignmentTodayJson();
            assignmentJson.requestTodaysHomework(getActivity(), publicKey, appUserId, new AssignmentDataHolder() {
                @Override
                public void setAssignmentDataHolder(String json) {
                    // A null reply is ignored; a non-null reply is parsed straight into the
                    // homework model, and only a status of "true" with a non-empty message list is
                    // saved and shown.
                    if (json != null) {
                        timelineHomeworkModel = new GsonBuilder().create().fromJson(json, TimelineHomeworkModel.class);
                        if (timelineHomeworkModel.getStatus().equals("true") && timelineHomeworkModel.getMessage().size() > 0) {
                            Utilities.saveTimelineHomework(timelineHomeworkModel);
                            // A reply after the user left the screen is saved and not shown.
                            if (!isAdded()) return;
                            addNowToTimeline(new Timeline_DividerModel("divider", getResources().getString(R.string.now)), null, timelineHomeworkModel);
                            timelineRecyclerViewAdapter.notifiyRecyclerViewDataChanged();
                        }
                    }
                }
            });
        } else {
            // The saved copy is only shown if it exists and still has messages, so a device that
            // never got a homework reply shows no homework entry.
            if (Utilities.getOfflineTimelineHomework() != null && Utilities.getOfflineTimelineHomework().getMessage().size() > 0) {
                addNowToTimeline(new Timeline_DividerModel("divider", getResources().getString(R.string.now)), null, Utilities.getOfflineTimelineHomework());
                timelineRecyclerViewAdapter.notifiyRecyclerViewDataChanged();
            }
        }
    }

    /**
     * Rebuilds the adapter from the JSON stored under "timelineResponse", section by section in a
     * fixed order: today, parents availability, upcoming, then the general timeline. Each
     * non-empty section gets a heading divider followed by its items, sent by "data_type" to the
     * matching add method; unknown types are skipped. If the key is absent it returns without
     * calling status, so no list is attached.
     */
    private void getTimelineData(Status status) {
        try {
            if (!sharedPreferences.contains("timelineResponse")) {
                return;
            }
            // The "{}" default is not reached because of the contains check above; a stored object
            // missing any of the four arrays throws JSONException at that array, leaving earlier
            // sections in the adapter and skipping status.
            String timelineResponse = sharedPreferences.getString("timelineResponse", "{}");
            try {
                JSONObject timelineObject = new JSONObject(timelineResponse);

                //for today
                JSONArray todaysArray = timelineObject.getJSONArray("todays");
                // Example: "todays" holding one "events" and one "calendar" object adds a Today
                // divider, then an event row, then a calendar row, in array order.
                if (todaysArray.length() != 0) {
                    timelineRecyclerViewAdapter.addDivider(new Timeline_DividerModel("divider", getResources().getString(R.string.today)));
                    for (int i = 0; i < todaysArray.length(); i++) {
                        JSONObject todaysObject = todaysArray.getJSONObject(i);

                        String DATA_TYPE = todaysObject.getString("data_type");
                        switch (DATA_TYPE) {
                            case "events":
                                addEvents(todaysObject);
                                break;
                            case "calendar":
                                addCalendar(todaysObject);
                                break;
                            case "gallery":
                                addGallery(todaysObject);
                                break;
                            case "notification":
                                addNotification(todaysObject);
                                break;
                        }
                    }
                }


                //for parents availability
                JSONArray parentsAvailabilityArray = timelineObject.getJSONArray("parents_availability");
                if (parentsAvailabilityArray.length() != 0) {
                    timelineRecyclerViewAdapter.addDivider(new Timeline_DividerModel("divider", getResources().getString(R.string.parentsAvailability)));
                    for (int i = 0; i < parentsAvailabilityArray.length(); i++) {
                        JSONObject PAObject = parentsAvailabilityArray.getJSONObject(i);

                        String DATA_TYPE = PAObject.getString("data_type");
                        switch (DATA_TYPE) {
                            case "events":
                                addEvents(PAObject);
                                break;
                            case "calendar":
                                addCalendar(PAObject);
                                break;
                            case "gallery":
                                addGallery(PAObject);
                                break;
                            case "notification":
                                addNotification(PAObject);
                                break;
                        }
                    }
                }

                //for upcoming
                JSONArray upcomingEventsArray = timelineObject.getJSONArray("upcoming");
                if (upcomingEventsArray.length() != 0) {
                    timelineRecyclerViewAdapter.addDivider(new Timeline_DividerModel("divider", getResources().getString(R.string.upcomingEvents)));
                    for (int i = 0; i < upcomingEventsArray.length(); i++) {
                        JSONObject upcomingEventsObject = upcomingEventsArray.getJSONObject(i);

                        String DATA_TYPE = upcomingEventsObject.getString("data_type");
                        switch (DATA_TYPE) {
                            case "events":
                                addEvents(upcomingEventsObject);
                                break;
                            case "calendar":
                                addCalendar(upcomingEventsObject);
                                break;
                            case "gallery":
                                addGallery(upcomingEventsObject);
                                break;
                            case "notification":
                                addNotification(upcomingEventsObject);
                                break;
                        }
                    }
                }

                //for timeline
                JSONArray timelineArray = timelineObject.getJSONArray("timeline");
                if (timelineArray.length() != 0) {
                    timelineRecyclerViewAdapter.addDivider(new Timeline_DividerModel("divider", getResources().getString(R.string.timeline)));
                    for (int i = 0; i < timelineArray.length(); i++) {
                        JSONObject timelineObj = timelineArray.getJSONObject(i);

                        String DATA_TYPE = timelineObj.getString("data_type");
                        switch (DATA_TYPE) {
                            case "events":
                                addEvents(timelineObj);
                                break;
                            case "calendar":
                                addCalendar(timelineObj);
                                break;
                            case "gallery":
                                addGallery(timelineObj);
                                break;
                            case "notification":
                                addNotification(timelineObj);
                                break;
                        }
                    }
                }

                // Payment card handling runs after every section is added, so any payment card is
                // added after the timeline rows.
                gatewayResponse();

                // Called synchronously, so the caller's setRecyclerView runs before this method
                // returns.
                status.setStatus("true");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the divider, bus model and homework model to the adapter in one call; callers set one
     * of the two models and pass null for the other.
     */
    private void addNowToTimeline(Timeline_DividerModel timeline_dividerModel, TimelineNowBusRouteModel nowBusRouteModel, TimelineHomeworkModel timeline_homeworkModel) {
        timelineRecyclerViewAdapter.addNowData(timeline_dividerModel, nowBusRouteModel, timeline_homeworkModel);
    }

    /**
     * All eight fields are required: any missing key throws, and this event alone is skipped with
     * a printed trace. The update date is turned into a display duration by Utilities.duration,
     * while the start and end dates are passed as stored.
     */
    private void addEvents(JSONObject eventsObject) {
        try {
            timelineRecyclerViewAdapter.addEvent(new Timeline_EventsModel(eventsObject.getString("title"), Utilities.duration(eventsObject.getString("updated_date")), eventsObject.getString("start_date"), eventsObject.getString("end_date"), eventsObject.getString("image"), eventsObject.getString("description"), eventsObject.getString("address"), eventsObject.getString("phone")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addCalendar(JSONObject calendarObject) {
        try {
            // Calendar rows carry only the start date and title from the entry.
            timelineRecyclerViewAdapter.addCalendar(new Timeline_CalendarModel(calendarObject.getString("start_date"), calendarObject.getString("title")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addGallery(JSONObject galleryObject) {
        try {
            // Collects the "image_thumb" of every image in order; a missing key in any image skips
            // the whole album rather than just that image.
            String albumName = galleryObject.getString("album_name");
            String galleryId = galleryObject.getString("id");
            List<String> imagesList = new ArrayList<>();
            JSONArray imagesArray = galleryObject.getJSONArray("images");
            for (int k = 0; k < imagesArray.length(); k++) {
                JSONObject singleImage = imagesArray.getJSONObject(k);
                imagesList.add(singleImage.getString("image_thumb"));
            }
            timelineRecyclerViewAdapter.addGallery(new Timeline_GalleryModel(galleryId, albumName, Utilities.duration(galleryObject.getString("updated_date")), imagesList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addNotification(JSONObject notificationObject) {
        try {
            // Unlike events and galleries, the notification's update date is passed as stored,
            // without Utilities.duration.
            timelineRecyclerViewAdapter.addNotification(new Timeline_NotificationModel(notificationObject.getString("header"), notificationObject.getString("message"), notificationObject.getString("updated_date"), notificationObject.getString("can_attend"), notificationObject.getString("image")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the adapter's isNowLoaded flag and shows the spinner, then either fetches new
     * timeline data or, without a connection, shows a snackbar and keeps whatever the adapter
     * already holds.
     */
    private void refreshData() {
        timelineRecyclerViewAdapter.isNowLoaded = false;
        timelineSwipeRefresh.setRefreshing(true);

        if (new Utilities(getContext()).hasInternetConnection()) {

            final BasicDataJson basicDataJson = new BasicDataJson();
            basicDataJson.timelineJsonRequest(new TimelineDataHolder() {
                @Override
                public void setTimelineDataHolder(String response) {
                    try {
                        SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
                        // A "no-data" reply leaves the cached timeline and the adapter unchanged
                        // and only shows the limited-connection snackbar.
                        if (!response.equals("no-data")) {

                            BasicDataJson basicDataJson = new BasicDataJson();
                            // The gallery request is started in parallel and its reply is only
                            // stored under "galleryResponse"; it does not touch the timeline list.
                            basicDataJson.galleryJsonRequest(new GalleryDataHolder() {
                                @Override
                                public void setGalleryDataHolder(String response) {
                                    sharedPreferenceEditor.putString("galleryResponse", response);
                                    sharedPreferenceEditor.apply();
                                }
                            });

                            // The new response must be stored before getTimelineData runs, because
                            // that method reads the timeline back from preferences rather than
                            // taking it as a parameter.
                            sharedPreferenceEditor.putString("timelineResponse", response);
                            sharedPreferenceEditor.commit();

                            // Clearing first stops the rebuilt sections from being appended after
                            // the old rows.
                            timelineRecyclerViewAdapter.clear();

                            getTimelineData(new Status() {
                                @Override
                                public void setStatus(String status) {
                                    if (status.equals("true")) {
                                        setRecyclerView();
                                        // Now data needs both the per-user login flag read at
                                        // resume and stored timeline settings; homework and bus
                                        // each also have their own display switch, while ongoing
                                        // classes do not.
                                        if (loginStatus && new UserUtil().hasTimelineSettings()) {
                                            if (Utilities.showHomeworkInTimeline()) {
                                                getHomeWorkNowData();
                                            }

                                            if (Utilities.showBusRouteInTimeline())
                                                getBusTimelineData();
                                            getOngoingClasses();
                                        } else {
                                            // Without login or settings no Now request will stop
                                            // the spinner, so it is stopped here.
                                            timelineSwipeRefresh.setRefreshing(false);
                                        }
                                    }
                                }
                            });
                        } else {
                            Snackbar snackbar = Snackbar.make(view.findViewById(R.id.homeFragment), getResources().getString(R.string.limitedInternet), Snackbar.LENGTH_LONG);
                            TextView textView = snackbar.getView().findViewById(us.zoom.androidlib.R.id.snackbar_text);
                            // setTextAlignment exists only from API level 17, so centring is
                            // applied only on those versions.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                textView.setGravity(Gravity.CENTER);
                            }
                            snackbar.show();
                            timelineSwipeRefresh.setRefreshing(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Uses the homeFragment view found at creation as the snackbar anchor.
            Snackbar snackbar = Snackbar.make(homeFragment, getResources().getString(R.string.noInternetConnection), Snackbar.LENGTH_LONG);
            TextView textView = snackbar.getView().findViewById(us.zoom.androidlib.R.id.snackbar_text);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setGravity(Gravity.CENTER);
            }
            snackbar.show();
            timelineSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The fraction is the collapsed share of the app bar's total scroll range: a range of 200
        // and an offset of -60 give 0.3. A range of 0 gives 0/0, i.e. NaN, which fails both
        // threshold checks below.
        final int maxScroll = appBarLayout.getTotalScrollRange();
        final float percentage = (float) Math.abs(verticalOffset) / maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);

        // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0), so
        // dragging down to expand the bar does not also start a refresh.
        if (verticalOffset == 0) {
            timelineSwipeRefresh.setEnabled(true);
        } else {
            timelineSwipeRefresh.setEnabled(false);
        }
    }

    private void handleToolbarTitleVisibility(float percentage) {
        // The title counts as visible once at least 90 percent of the bar is collapsed, e.g. 180
        // of 200 pixels.
        if (percentage >= 0.9f) {

            if (!mIsTheTitleVisible) {
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                mIsTheTitleVisible = false;
            }
        }
    }

    private void handleAlphaOnTitle(float percentage) {
        // The title container counts as hidden from 30 percent collapse, e.g. 60 of 200 pixels,
        // and visible again below that.
        if (percentage >= 0.3f) {
            if (mIsTheTitleContainerVisible) {
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    private void getOngoingClasses() {

        // Repeats the settings and connection checks itself, so it returns without touching the
        // spinner when either fails.
        if (!new UserUtil().hasTimelineSettings() || !new Utilities(getActivity()).hasInternetConnection())
            return;

        // The spinner stays on through the 3 second wait and is stopped by the online class reply,
        // on success or failure.
        timelineSwipeRefresh.setRefreshing(true);

        // run() executes on the Timer's own background thread after 3000 ms (3 s), not on the main
        // thread. A new Timer is created on every call, and its task cancels it so its thread ends.
        Timer timer = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                OnlineClassRequest onlineClassRequest = new OnlineClassRequest();
                onlineClassRequest.getOnlineClasses(new OnlineClassRequest.OnlineClassRequestListener() {
                    @Override
                    public void onSuccess(List<OnlineClassRequestModel> upcomingOnlineClasses) {
                        // Received classes go straight to the adapter; this path does not call
                        // notifiyRecyclerViewDataChanged.
                        timelineRecyclerViewAdapter.addOnlineClasses(upcomingOnlineClasses);
                        timelineSwipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(String message) {
                        timelineSwipeRefresh.setRefreshing(false);
                    }
                });
            }
        };
        // The delay is in milliseconds, so the class request starts 3000 ms after this call
        // returns.
        timer.schedule(t, 3000);
    }
}
