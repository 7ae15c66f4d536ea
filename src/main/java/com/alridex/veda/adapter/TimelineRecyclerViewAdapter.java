/*
 * Renders the home timeline as one list built from three parts in fixed order: at most one payment
 * card, the "Now" items (divider, bus position, homework, assignments, online classes), then the
 * ordinary timeline rows. item() maps each position onto these parts. The view type is the index
 * of the item's exact class in KINDS, so every class placed in the lists must appear there. The
 * ordinary-row adders, clear and addNowData do not notify, so one of the notifying calls must
 * follow before the list shows the change. Bus rows get their own layout with a map that Home sets
 * up when the holder is created.
 */
package com.alridex.veda.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.pawan_prakriti_english_secondary_school.R;
import com.alridex.veda.fragment.Home;
import com.alridex.veda.model.AssignmentListOfDataModel;
import com.alridex.veda.model.TimelineAssignmentModel;
import com.alridex.veda.model.TimelineHomeworkModel;
import com.alridex.veda.model.TimelineNowBusRouteModel;
import com.alridex.veda.model.Timeline_CalendarModel;
import com.alridex.veda.model.Timeline_DividerModel;
import com.alridex.veda.model.Timeline_EventsModel;
import com.alridex.veda.model.Timeline_GalleryModel;
import com.alridex.veda.model.Timeline_NotificationModel;
import com.alridex.veda.online_classs.OnlineClassRequestModel;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The timeline: the payment card, then the "Now" section, then the timeline's own rows.
 */
public class TimelineRecyclerViewAdapter extends RecyclerView.Adapter<TimelineRecyclerViewAdapter.Row> {

    /** One view type per kind of row; the payment card is the name of its gateway. */
    private static final List<Class<?>> KINDS = Arrays.asList(Timeline_DividerModel.class, Timeline_EventsModel.class,
            Timeline_CalendarModel.class, Timeline_GalleryModel.class, Timeline_NotificationModel.class, String.class,
            TimelineNowBusRouteModel.class, TimelineHomeworkModel.class, TimelineAssignmentModel.class, OnlineClassRequestModel.class);

    /** Whether this refresh has added the "Now" divider yet; Home resets it before each refresh. */
    public boolean isNowLoaded;
    /**
     * Used for inflating layouts, reading resources and starting Glide loads.
     */
    private final Context context;
    /**
     * Asked to set up each bus row's map view.
     */
    private final Home home;
    /**
     * The state from when the adapter was built, handed to Home with every new map view.
     */
    private final Bundle savedInstanceState;
    /**
     * Text of the payment card; null means no card, otherwise the card takes position 0.
     */
    private String paymentCard;
    /**
     * now holds the "Now" section and rows the ordinary timeline; both are shown in insertion
     * order.
     */
    private final List<Object> now = new ArrayList<>(), rows = new ArrayList<>();

    public TimelineRecyclerViewAdapter(Context context, Home home, Bundle savedInstanceState) {
        this.context = context;
        this.home = home;
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * Appends to the end of the ordinary rows; the list is not redrawn until a notifying call.
     */
    public void addDivider(Timeline_DividerModel dividerModel) {
        rows.add(dividerModel);
    }

    public void addEvent(Timeline_EventsModel eventsModel) {
        rows.add(eventsModel);
    }

    public void addCalendar(Timeline_CalendarModel calendarModel) {
        rows.add(calendarModel);
    }

    public void addGallery(Timeline_GalleryModel galleryModel) {
        rows.add(galleryModel);
    }

    public void addNotification(Timeline_NotificationModel notificationModel) {
        rows.add(notificationModel);
    }

    public void clear() {
        // Neither notifies nor resets isNowLoaded; unless that flag is set false again, the next
        // addNowData will not put the divider back.
        paymentCard = null;
        now.clear();
        rows.clear();
    }

    /** Shows the one payment card, for "Khalti", "ImePay" or "MultipleGateway". */
    public void addKhaltiCard(String gateway) {
        // Replaces any earlier card, since there is room for only one.
        paymentCard = gateway;
        notifyDataSetChanged();
    }

    public void removeKhaltiCard() {
        paymentCard = null;
        notifyDataSetChanged();
    }

    public void addNowData(Timeline_DividerModel dividerModel, TimelineNowBusRouteModel busRouteModel, TimelineHomeworkModel homeworkModel) {
        if (!isNowLoaded) {
            // The divider goes in front of any Now items that arrived earlier, such as
            // assignments, and only on the first call per refresh.
            now.add(0, dividerModel);
            isNowLoaded = true;
        }
        // Null models are skipped, so a call with both null adds only the divider the first time,
        // and nothing after that.
        if (busRouteModel != null) now.add(busRouteModel);
        if (homeworkModel != null) now.add(homeworkModel);
    }

    public void addNowAssignment(TimelineAssignmentModel assignmentModel) {
        // Appended after everything already in now, so repeated calls stack several assignment
        // rows unless removePreviousAssignmentData runs first.
        now.add(assignmentModel);
        notifyDataSetChanged();
    }

    public void removePreviousAssignmentData() {
        // Removing through the iterator deletes in place without a
        // ConcurrentModificationException; the other Now items keep their order.
        for (Iterator<Object> items = now.iterator(); items.hasNext(); ) {
            if (items.next() instanceof TimelineAssignmentModel) items.remove();
        }
        notifyDataSetChanged();
    }

    public void addOnlineClasses(List<OnlineClassRequestModel> onlineClasses) {
        // Each online class becomes its own row, and earlier ones are not removed.
        now.addAll(onlineClasses);
        notifyDataSetChanged();
    }

    public void notifiyRecyclerViewDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: a card, 3 Now items and 10 rows give 1 + 3 + 10 = 14 positions.
        return (paymentCard == null ? 0 : 1) + now.size() + rows.size();
    }

    private Object item(int position) {
        // With a card, position 0 is the card and the rest shift down by one. With 3 Now items,
        // position 4 becomes 3, which is past now and so gives rows.get(0).
        if (paymentCard != null) {
            if (position == 0) return paymentCard;
            position--;
        }
        return position < now.size() ? now.get(position) : rows.get(position - now.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Example: the String card gives type 5 and a TimelineNowBusRouteModel gives 6; matching
        // is on the exact class.
        return KINDS.indexOf(item(position).getClass());
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only bus rows use row_bus, the layout with the map; every other kind shares
        // row_timeline.
        boolean bus = KINDS.get(viewType) == TimelineNowBusRouteModel.class;
        Row row = new Row(LayoutInflater.from(context).inflate(bus ? R.layout.row_bus : R.layout.row_timeline, parent, false));
        // The map is set up once per holder, here, and then reused for whichever bus row is bound
        // to it later.
        if (bus) home.initialiseMap(savedInstanceState, row.mapView);
        return row;
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        // Each kind maps its fields onto title, text and image; a null text hides the text view.
        Object item = item(position);
        if (item instanceof Timeline_DividerModel) {
            row.show(((Timeline_DividerModel) item).getTitle(), null, null);
        } else if (item instanceof Timeline_EventsModel) {
            Timeline_EventsModel event = (Timeline_EventsModel) item;
            // The text has four lines: duration, start and end joined by " - ", the description,
            // then the address and phone.
            row.show(event.getTitle(), TextUtils.join("\n", new String[]{event.getDuration(), event.getStartDate() + " - " + event.getEndDate(),
                    event.getDescription(), event.getAddress() + ", " + event.getPhone()}), event.getImage());
        } else if (item instanceof Timeline_CalendarModel) {
            row.show(((Timeline_CalendarModel) item).getTitle(), ((Timeline_CalendarModel) item).getStartDate(), null);
        } else if (item instanceof Timeline_GalleryModel) {
            Timeline_GalleryModel gallery = (Timeline_GalleryModel) item;
            row.show(gallery.getAlbumName(), gallery.getDuration(), null);
            // show() has already run, and it empties the thumbs strip when the layout has an image
            // view, so the square thumbnails are added after that clearing.
            int size = context.getResources().getDimensionPixelSize(R.dimen.thumb_size);
            for (String thumb : gallery.getThumbs()) {
                ImageView thumbView = new ImageView(context);
                row.thumbs.addView(thumbView, new LinearLayout.LayoutParams(size, size));
                Glide.with(context).load(thumb).into(thumbView);
            }
        } else if (item instanceof Timeline_NotificationModel) {
            Timeline_NotificationModel notification = (Timeline_NotificationModel) item;
            row.show(notification.getHeader(), notification.getMessage() + "\n" + notification.getUpdatedDate(), notification.getImage());
        } else if (item instanceof String) {
            // The combined gateway card gets a generic pay-online text, while a single gateway's
            // name is filled into the pay_with string.
            row.show(item.equals("MultipleGateway") ? context.getString(R.string.pay_online) : context.getString(R.string.pay_with, item), null, null);
        } else if (item instanceof TimelineNowBusRouteModel) {
            TimelineNowBusRouteModel bus = (TimelineNowBusRouteModel) item;
            // The text comes from the bus_position format with the last location time and both
            // coordinates.
            row.show(bus.getBusName(), context.getString(R.string.bus_position, bus.getLastLocationTime(), bus.getBusLatitude(), bus.getBusLongitude()), null);
            LatLng busPosition = new LatLng(bus.getBusLatitude(), bus.getBusLongitude());
            MarkerOptions marker = new MarkerOptions().position(busPosition).title(bus.getBusName()).snippet(bus.getLastLocationTime());
            // The map arrives asynchronously. Clearing it first drops the marker of whatever bus
            // this recycled view showed before; the camera then centres on the bus at zoom 15.
            row.mapView.getMapAsync(googleMap -> {
                googleMap.clear();
                googleMap.addMarker(marker);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(busPosition, 15));
            });
        } else if (item instanceof TimelineHomeworkModel) {
            List<String> lines = new ArrayList<>();
            // One line per subject, written as "subject: homework".
            for (TimelineHomeworkModel.Homework homework : ((TimelineHomeworkModel) item).getMessage()) {
                lines.add(homework.getSubject() + ": " + homework.getHomework());
            }
            row.show(context.getString(R.string.homework), TextUtils.join("\n", lines), null);
        } else if (item instanceof TimelineAssignmentModel) {
            List<String> lines = new ArrayList<>();
            // One line per assignment, written as "subject: title"; all assignments of one model
            // share a single row.
            for (AssignmentListOfDataModel assignment : ((TimelineAssignmentModel) item).getAssignments()) {
                lines.add(assignment.getSubject() + ": " + assignment.getTitle());
            }
            row.show(context.getString(R.string.assignments), TextUtils.join("\n", lines), null);
        } else {
            // Online classes are the only kind in KINDS left once the others are handled.
            OnlineClassRequestModel onlineClass = (OnlineClassRequestModel) item;
            row.show(onlineClass.getSubject(), context.getString(R.string.online_class, onlineClass.getTeacher(), onlineClass.getStart(), onlineClass.getEnd()), null);
        }
    }

    /**
     * Serves both layouts; findViewById gives null for ids a layout lacks, so which fields are set
     * depends on the layout the holder was made from.
     */
    class Row extends RecyclerView.ViewHolder {
        final TextView title, text;
        final ImageView image;
        final LinearLayout thumbs;
        final MapView mapView;

        Row(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            text = view.findViewById(R.id.text);
            image = view.findViewById(R.id.image);
            thumbs = view.findViewById(R.id.thumbs);
            mapView = view.findViewById(R.id.mapView);
        }

        /** Shows the title, the text and the image where there are any. */
        void show(String titleText, String bodyText, String imageUrl) {
            title.setText(titleText);
            text.setText(bodyText);
            // GONE rather than INVISIBLE lets a title-only row collapse; an empty string still
            // shows the view.
            text.setVisibility(bodyText == null ? View.GONE : View.VISIBLE);
            if (image != null) {
                // A null or empty URL hides the image view.
                image.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
                Glide.with(context).load(imageUrl).into(image);
                // Emptying the strip on every bind keeps a recycled gallery row from piling up old
                // thumbnails.
                thumbs.removeAllViews();
            }
        }
    }
}
