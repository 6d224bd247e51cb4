// Stand-in for the Google Places SDK: the place search, a plain screen where the address and position are typed in.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private EditText addressInput, latitudeInput, longitudeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            Intent data = new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "Places must be initialized first."));
            setResult(RESULT_ERROR, data);
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        addressInput = addInput(layout, "Address", InputType.TYPE_CLASS_TEXT);
        latitudeInput = addInput(layout, "Latitude", number);
        longitudeInput = addInput(layout, "Longitude", number);
        Button okButton = new Button(this);
        okButton.setText("OK");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(okButton);
        setContentView(layout);
    }

    private EditText addInput(LinearLayout layout, String hint, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        layout.addView(input);
        return input;
    }

    private void submit() {
        String address = addressInput.getText().toString().trim();
        Double latitude = readDegrees(latitudeInput, 90);
        Double longitude = readDegrees(longitudeInput, 180);
        if (TextUtils.isEmpty(address)) {
            addressInput.setError("Enter an address");
        } else if (latitude != null && longitude != null) {
            // Only the address and position go back, so the Place read from this result has no ID
            // or name, even when those fields were asked for.
            Intent data = new Intent()
                    .putExtra(Autocomplete.EXTRA_ADDRESS, address)
                    .putExtra(Autocomplete.EXTRA_LATITUDE, latitude.doubleValue())
                    .putExtra(Autocomplete.EXTRA_LONGITUDE, longitude.doubleValue());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private Double readDegrees(EditText input, double limit) {
        try {
            double value = Double.parseDouble(input.getText().toString().trim());
            if (Math.abs(value) <= limit) return value;
        } catch (NumberFormatException e) {
            // shown as an error below
        }
        input.setError("Enter a number from -" + (int) limit + " to " + (int) limit);
        return null;
    }
}
