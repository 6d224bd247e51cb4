/*
 * Tests for NewAddressActivity, the address form placed over a map. Moving the map camera triggers
 * a reverse geocode after a delay, and that geocode fills the address, landmark and locality
 * fields. Saving first checks the fields one at a time. It then creates a new address, updates an
 * address passed in, or, in special-order mode, returns the address to the caller without storing
 * it. The signed-in user starts with two server addresses, read through
 * AddressListTest.serverAddresses, so a create brings the count to three and an update keeps it at
 * two. The static helpers are package-visible so other tests can reuse them.
 */
package com.alvedor.activities;

import static com.alvedor.activities.AddressListTest.serverAddresses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvedor.AppTest;
import com.alvedor.model.Address;
import com.alvedor.util.AppHelper;
import com.apps149.johnnypizza.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NewAddressTest extends AppTest {

    /**
     * Works for EditText fields as well, because EditText extends TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the map's camera listeners run, then waits out the screen's 2 s lookup delay. */
    static void awaitGeocode() throws InterruptedException {
        settle();
        // Sleeps 300 ms beyond the screen's 2 s delay as a margin. The second settle runs whatever
        // the delayed lookup posted back to the main looper.
        Thread.sleep(2300);
        settle();
    }

    /** Drags the map (the stand-in's camera) to a point and waits for the reverse geocode. */
    static void moveMap(NewAddressActivity activity, double lat, double lng) throws InterruptedException {
        // Reads the activity's googleMap field directly and jumps the camera at zoom 17.
        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17f));
        awaitGeocode();
    }

    @Test
    public void settledMapFillsTheAddressAndSaveCreatesIt() throws Exception {
        signIn(1);
        NewAddressActivity activity = start(NewAddressActivity.class);
        moveMap(activity, 39.8013, -89.6479);
        // The point 39.8013, -89.6479 reverse-geocodes to one full address line, and its landmark
        // and locality parts go to their own fields.
        assertEquals("At Old State Capitol, Downtown, Springfield, Illinois 62701", text(activity, R.id.txt_address));
        assertEquals("Old State Capitol", text(activity, R.id.txt_landmark));
        assertEquals("Downtown", text(activity, R.id.txt_locality));
        type(activity, R.id.txt_name, "Jo Park");
        type(activity, R.id.txt_mobile_no, "2175550123");
        activity.findViewById(R.id.add_address_button).performClick();
        settle();
        assertEquals("Jo Park", AppHelper.getAddress(context).getName());
        // The user starts with two addresses on the server, so a create makes three.
        assertEquals(3, serverAddresses(context).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveAsksForNameThenNumberThenAddress() throws Exception {
        signIn(1);
        NewAddressActivity activity = start(NewAddressActivity.class);
        View save = activity.findViewById(R.id.add_address_button);
        save.performClick();
        // Each click stops at the first empty field. Name is checked first, then mobile number,
        // then address, so each error shows only after the field before it is filled.
        assertEquals("Enter Name", ((EditText) activity.findViewById(R.id.txt_name)).getError().toString());
        type(activity, R.id.txt_name, "Jo Park");
        save.performClick();
        assertEquals("Enter Mobile No.", ((EditText) activity.findViewById(R.id.txt_mobile_no)).getError().toString());
        type(activity, R.id.txt_mobile_no, "2175550123");
        save.performClick();
        assertEquals("Enter Address.", ((EditText) activity.findViewById(R.id.txt_address)).getError().toString());
        settle();
        // All three checks failed, so nothing reached the server and the screen stays open.
        assertEquals(2, serverAddresses(context).size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savingAPassedAddressUpdatesIt() throws Exception {
        signIn(1);
        // Entry 1 of the server list is passed in as the "address" extra, which puts the form in
        // edit mode. The save then replaces that entry's name without adding a new entry.
        Address office = AppHelper.fromJson(serverAddresses(context).get(1).toString(), Address.class);
        NewAddressActivity activity = start(NewAddressActivity.class, new Intent(context, NewAddressActivity.class).putExtra("address", office));
        assertEquals("1500 N 5th St, Suite 210", text(activity, R.id.txt_address));
        type(activity, R.id.txt_name, "Alex C.");
        activity.findViewById(R.id.add_address_button).performClick();
        settle();
        assertEquals(2, serverAddresses(context).size());
        assertEquals("Alex C.", serverAddresses(context).get(1).getAsJsonObject().get("name").getAsString());
        assertEquals("Office", AppHelper.getAddress(context).getType());
    }

    @Test
    public void placeSearchFillsTheAddressAndMovesTheMap() throws Exception {
        signIn(1);
        NewAddressActivity activity = start(NewAddressActivity.class);
        activity.findViewById(R.id.imgSearchAddress).performClick();
        // The search click starts the Places autocomplete intent. The test builds that activity
        // itself from the captured intent.
        Intent search = nextStarted();
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        // The autocomplete screen's form holds the place name, latitude and longitude fields at
        // children 0 to 2 and its submit control at child 3.
        ViewGroup form = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Riverside Mall, Springfield");
        ((EditText) form.getChildAt(1)).setText("39.82");
        ((EditText) form.getChildAt(2)).setText("-89.63");
        form.getChildAt(3).performClick();
        // The result is passed back by hand, because Robolectric does not route one activity's
        // result to another.
        shadowOf(activity).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("Riverside Mall, Springfield", text(activity, R.id.txt_address));
        // The camera moves to the chosen place at once, but the landmark fills in only after the
        // geocode delay.
        assertEquals(39.82, activity.googleMap.getCameraPosition().target.latitude, 1e-9);
        awaitGeocode();
        assertEquals("Riverside Mall", text(activity, R.id.txt_landmark));
    }

    @Test
    public void deviceLocationIsUsedOnlyAfterThePrompt() throws Exception {
        signIn(1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7877);
        here.setLongitude(-89.679);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The device location is simulated before the screen opens, so the fix already exists when
        // permission is granted.
        shadowOf(locations).simulateLocation(here);
        ActivityController<NewAddressActivity> screen = Robolectric.buildActivity(NewAddressActivity.class).setup();
        settle();
        NewAddressActivity activity = screen.get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // No permission is requested until the prompt's "turn on" is tapped, which then requests
        // it with code 123.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        prompt.findViewById(R.id.txt_turn_on).performClick();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] both = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf((Application) context).grantPermissions(both);
        activity.onRequestPermissionsResult(123, both, new int[]{0, 0});
        awaitGeocode();
        assertEquals("Washington Park", text(activity, R.id.txt_landmark));
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Taking the screen all the way through destroy must remove every location update listener
        // it registered.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void specialModeReturnsTheAddressUnsaved() throws Exception {
        signIn(1);
        // The "is_special_order" extra together with type "drop" switches the form to special mode
        // and sets the "Set Drop Location" label.
        Intent intent = new Intent(context, NewAddressActivity.class).putExtra("is_special_order", true).putExtra("type", "drop");
        NewAddressActivity activity = start(NewAddressActivity.class, intent);
        assertEquals("Set Drop Location", text(activity, R.id.lbl_address_type));
        moveMap(activity, 39.8013, -89.6479);
        type(activity, R.id.txt_name, "Jo Park");
        type(activity, R.id.txt_mobile_no, "2175550123");
        activity.findViewById(R.id.add_address_button).performClick();
        settle();
        // In special mode, saving sets RESULT_OK and returns the Address in the "address" extra.
        // The server list stays at two entries.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Address back = (Address) shadowOf(activity).getResultIntent().getSerializableExtra("address");
        assertEquals("Old State Capitol", back.getLandmark());
        assertEquals(-89.6479, back.getLongitude(), 1e-6);
        assertEquals(2, serverAddresses(context).size());
    }
}
