/*
 * Lets the user pay either with a card saved on the server or with a newly typed card, and returns
 * the choice to the calling screen with result code 23111. The extras are "token" and
 * "token_type". Three check listeners keep tokenType in step with the UI: "new" means a new card
 * to be saved, "token" means a new card used once, and "saved" means a stored card whose id is the
 * token. loadSavedCards fetches the stored cards, and showCards turns them into radio rows with
 * delete links. For a new card, submitCard validates the input and asks Stripe for a token before
 * finishing.
 */
package com.alvedor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.apps149.johnnypizza.R;
import com.bugsnag.android.Bugsnag;
import com.google.gson.JsonObject;
import com.alvedor.base.BaseActivity2;
import com.alvedor.card.Utils.CardValidator;
import com.alvedor.card.Utils.CreditCardEditText;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.font.CheckboxNunitoRoboto;
import com.alvedor.font.RadioButtonNunitoBold;
import com.alvedor.font.RadioButtonRegularNunito;
import com.alvedor.font.TextViewNunitoBold;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.font.TextViewNunitoSemiBold;
import com.alvedor.model.Store;
import com.alvedor.model.StripeCard;
import com.alvedor.util.AppHelper;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import retrofit2.Response;

import java.util.ArrayList;

public class StripePayActivity extends BaseActivity2 {
    CreditCardEditText numberEditText;
    CreditCardEditText validityEditText;
    CreditCardEditText cvvEditText;

    Button nextButton;

    String cardNumber;
    String validity;
    String cvv;

    private ProgressDialog progressDialog;

    /**
     * Set in onTextChanged and read in the matching afterTextChanged, so the formatter knows
     * whether the last edit removed characters (before > 0) or only added them.
     */
    private boolean numberDeleting, validityDeleting;

    CheckboxNunitoRoboto saveCardCheckBox;

    LinearLayout newCardLayout, cardsLayout;

    RadioButtonNunitoBold newCardRadio;

    /**
     * Holds every radio that showCards has created, so uncheckCardsExcept can act as a manual
     * radio group across the separately built card rows.
     */
    ArrayList<RadioButtonRegularNunito> cardRadios;

    /**
     * Taken from the "amount" intent extra, and 0 when the extra is absent.
     */
    double amount;

    TextView payAmountText;

    /**
     * tokenType is "new", "token" or "saved". token holds the Stripe token id for a new card, or
     * the card id taken from a saved card radio's tag.
     */
    String token, tokenType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stripe_pay);

        amount = getIntent().getDoubleExtra("amount", 0);

        cardRadios = new ArrayList<>();

        newCardLayout = findViewById(R.id.linearNewCard);

        saveCardCheckBox = findViewById(R.id.check_save_card);


        newCardRadio = findViewById(R.id.newCard);
        // Checking this radio shows the entry form and clears every saved card radio. Unchecking
        // it, which happens when a saved card is picked, hides the form and marks the payment as
        // "saved". The save checkbox decides between "new" and "token".
        newCardRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && saveCardCheckBox.isChecked()) {
                    newCardLayout.setVisibility(View.VISIBLE);
                    uncheckCardsExcept(null);
                    tokenType = "new";
                } else if (isChecked) {
                    newCardLayout.setVisibility(View.VISIBLE);
                    uncheckCardsExcept(null);
                    tokenType = "token";
                } else {
                    tokenType = "saved";
                    newCardLayout.setVisibility(View.GONE);
                }
            }
        });
        newCardRadio.setChecked(true);

        payAmountText = findViewById(R.id.txt_pay_amount);

        // Shows the currency text followed by the raw double. For example, a currency of "€" and
        // an amount of 12.5 give "€12.5".
        if (AppHelper.getSelectedStore(this) != null && AppHelper.getSelectedStore(this).getCurrency() != null)
            payAmountText.setText(AppHelper.getSelectedStore(this).getCurrency() + amount);

        numberEditText = findViewById(R.id.et_number);
        numberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before == 0)
                    numberDeleting = false;// adding new character
                else
                    numberDeleting = true; // deleting char
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String source = s.toString();

                int len = source.length();
                StringBuilder builder = new StringBuilder();
                builder.append(source);
                // Every time the length reaches a multiple of 5, a space is inserted before the
                // last digit. Typing the fifth digit turns "12345" into "1234 5", and reaching
                // "1234 56789" gives "1234 5678 9". Deleting back to "1234 " drops the trailing
                // space instead. The new text is one longer than a multiple of 5, so the nested
                // watcher call made by setText changes nothing.
                if ((len > 0) && (len % 5) == 0) {
                    if (numberDeleting) {
                        builder.deleteCharAt(len - 1);
                    } else {
                        builder.insert(len - 1, " ");
                    }
                    numberEditText.setText(builder);
                    // setText puts the cursor at the start, so it is moved back to the end for
                    // continued typing.
                    numberEditText.setSelection(numberEditText.getText().length());
                }
            }
        });

        validityEditText = findViewById(R.id.et_validity);
        validityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before == 0)
                    validityDeleting = false;// adding new character
                else
                    validityDeleting = true; // deleting char
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String source = s.toString();

                int len = source.length();
                StringBuilder builder = new StringBuilder();
                builder.append(source);
                // Applies the same idea to expiry input. Typing a third character turns "123" into
                // "12/3", and deleting down to "12/" removes the slash, leaving "12".
                if ((len > 0) && len == 3) {
                    if (validityDeleting) {
                        builder.deleteCharAt(len - 1);
                    } else {
                        builder.insert(len - 1, "/");
                    }
                    validityEditText.setText(builder);
                    validityEditText.setSelection(validityEditText.getText().length());
                }
            }
        });

        cvvEditText = findViewById(R.id.et_cvv);

        cardsLayout = findViewById(R.id.linearCards);

        // Recomputes tokenType with the same three-way rule as the new card radio listener, so the
        // type reflects both controls whichever one changed last.
        saveCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (newCardRadio.isChecked() && isChecked) {
                    tokenType = "new";
                } else if (newCardRadio.isChecked()) {
                    tokenType = "token";
                } else {
                    tokenType = "saved";
                }
            }
        });

        // default, save card
        saveCardCheckBox.setChecked(true);

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved card needs no Stripe call, because its id is already in token. Any other
                // type goes through validation and tokenization first.
                if (tokenType.equals("saved")) {
                    Intent data = new Intent();
                    data.putExtra("token", token);
                    data.putExtra("token_type", tokenType);
                    setResult(23111, data);
                    finish();
                } else {
                    submitCard();
                }
            }
        });

        loadSavedCards();
    }

    /**
     * Checks the card number with spaces removed, then the expiry, then that the CVV has at least
     * three characters. Each failure shows a toast and stops there. After that it looks for a
     * Stripe gateway, builds a Stripe Card and requests a token asynchronously. The screen
     * finishes only when that token request succeeds.
     */
    public void submitCard() {
        cardNumber = numberEditText.getText().toString();
        validity = validityEditText.getText().toString();
        // The "MM/YY" text is split here, and its two parts later become the month and year given
        // to the Card constructor.
        String[] monthYear = validity.split("/");
        cvv = cvvEditText.getText().toString();

        if (TextUtils.isEmpty(cardNumber) || !CardValidator.isValidCardNumber(cardNumber.replace(" ", ""))) {
            Toast.makeText(this, "Enter Valid card number", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(validity) || !CardValidator.isValidExpiry(validity)) {
            Toast.makeText(this, "Enter correct validity", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cvv) || (cvv.length() < 3)) {
            Toast.makeText(this, "Enter valid security number", Toast.LENGTH_SHORT).show();
        } else {
            cardNumber = cardNumber.replace(" ", "");

            Store selectedStore = AppHelper.getSelectedStore(this);

            Store.PaymentGateway paymentGateway = null;

            // Picks the first gateway named "stripe" that has a config with a non-null key,
            // because that key is needed to create the Stripe client.
            for (Store.PaymentGateway gateway : selectedStore.getPayment_gateways()) {
                if (gateway.getConfig() != null) {
                    if (gateway.getConfig().getKey() != null) {
                        if (gateway.getName().equals("stripe")) {
                            paymentGateway = gateway;
                            break;
                        }
                    }
                }
            }

            if ((paymentGateway != null) && (paymentGateway.getConfig() != null)) {
                Card card = new Card(cardNumber, Integer.valueOf(monthYear[0]), Integer.valueOf(monthYear[1]), cvv);
                // The Stripe library runs its own check of the assembled card before any network
                // request is made.
                if (card.validateCard()) {
                    showProgress("Please wait...");
                    Stripe stripe = new Stripe(this, paymentGateway.getConfig().getKey());
                    stripe.createToken(
                            card,
                            new TokenCallback() {
                                @Override
                                public void onSuccess(Token token) {
                                    hideProgress();
                                    Intent data = new Intent();
                                    // The token id is stored on the activity as well as returned,
                                    // and tokenType is still "new" or "token" here.
                                    StripePayActivity.this.token = token.getId();
                                    data.putExtra("token", StripePayActivity.this.token);
                                    data.putExtra("token_type", tokenType);
                                    setResult(23111, data);
                                    finish();
                                }

                                @Override
                                public void onError(Exception error) {
                                    // On failure the user stays on this screen and is told why.
                                    hideProgress();
                                    Toast.makeText(StripePayActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                                    Bugsnag.notify(error);
                                }
                            }
                    );
                } else {
                    Toast.makeText(this, "Your card not valid", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Payment not valid", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void hideProgress() {
        // Only hides a dialog that is showing, so it can be called from any callback even when no
        // progress was shown.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.hide();
    }

    /**
     * Builds the spinner dialog once and reuses it, updating only the message on later calls.
     * mutate() gives the drawable its own state, so the orange tint does not spread to other users
     * of the same drawable. The dialog cannot be cancelled, so the user waits for the request
     * callback.
     */
    protected void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.material_orange_600), PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * Requests the device's stored cards with a bearer token. It is called from onCreate and again
     * after each successful delete to rebuild the list.
     */
    public void loadSavedCards() {
        showProgress("Please wait...");
        String apiToken = "Bearer " + AppHelper.getApiToken(this);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.getSavedCards(apiToken, AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onFailure(Throwable t) {
                hideProgress();
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgress();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideProgress();
                JsonObject body = response.body();
                // Old rows are removed before rebuilding, so a refresh after a delete does not
                // duplicate cards.
                cardsLayout.removeAllViews();
                if (AppHelper.isStatusOk(StripePayActivity.this, body) && AppHelper.hasValue(body, "cards")) {
                    StripeCard[] cards = AppHelper.fromJson(AppHelper.toJson(body.get("cards").getAsJsonArray()), StripeCard[].class);
                    if (cards.length > 0) {
                        showCards(cards);
                        cardsLayout.setVisibility(View.VISIBLE);
                    } else {
                        newCardRadio.setChecked(true);
                    }
                } else {
                    newCardRadio.setChecked(true);
                }
            }
        });
    }

    /**
     * Builds one horizontal row per card: a radio tagged with the card id, the brand and masked
     * number, and a "Delete" link tagged with the same id. The listener is attached before the
     * first radio is checked, so the first card starts selected and sets tokenType to "saved" with
     * its id as token.
     */
    public void showCards(StripeCard[] cards) {
        int i = 0;
        for (final StripeCard card : cards) {
            LinearLayout cardLayout = new LinearLayout(this);
            cardLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 0);
            cardLayout.setLayoutParams(params);

            final RadioButtonRegularNunito radio = new RadioButtonRegularNunito(this);
            cardRadios.add(radio);
            radio.setButtonDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radiobutton_selector));
            radio.setTag(card.getId());
            radio.setTextColor(getResources().getColor(R.color.main_color_grey_800));
            radio.setPadding(15, 15, 15, 15);
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a radio becoming checked matters. The uncheck calls made by
                    // uncheckCardsExcept reach this listener with false and do nothing.
                    if (isChecked) {
                        uncheckCardsExcept(buttonView.getTag().toString());
                        // Unchecking the new card radio fires its own listener, which sets "saved"
                        // and hides the form. The lines below then set the same values again and
                        // store this card's id.
                        newCardRadio.setChecked(false);

                        tokenType = "saved";
                        token = radio.getTag().toString();
                        newCardLayout.setVisibility(View.GONE);
                    }
                }
            });

            if (i == 0) {
                radio.setChecked(true);
            }

            LinearLayout cardInnerLayout = new LinearLayout(this);
            cardInnerLayout.setOrientation(LinearLayout.VERTICAL);

            TextViewNunitoBold brand = new TextViewNunitoBold(this);
            brand.setText(card.getBrand());
            brand.setTextColor(getResources().getColor(R.color.black));
            cardInnerLayout.addView(brand);

            TextViewNunitoRegular numberText = new TextViewNunitoRegular(this);
            // Only the last four digits come from the server, so the rest of the number is shown
            // as fixed asterisks.
            numberText.setText("**** **** **** " + card.getLast4() + "   Exp." + card.getExp_month() + "/" + card.getExp_year());
            cardInnerLayout.addView(numberText);

            cardLayout.addView(radio);
            cardLayout.addView(cardInnerLayout);

            TextViewNunitoSemiBold delete = new TextViewNunitoSemiBold(this);
            delete.setText("Delete");
            delete.setTag(card.getId());
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress("Please wait...");
                    String apiToken = "Bearer " + AppHelper.getApiToken(StripePayActivity.this);
                    ApiService apiService = RetrofitClient.createService(ApiService.class);
                    // The card id comes from the tapped view's tag. On success the whole list is
                    // reloaded, and if no cards remain the new card option becomes selected.
                    apiService.deleteCard(apiToken, v.getTag().toString(), AppHelper.getDeviceId(StripePayActivity.this)).enqueue(new ApiCallback<JsonObject>(StripePayActivity.this, true, false) {
                        @Override
                        protected void onFailure(Throwable t) {
                            hideProgress();
                        }

                        @Override
                        protected void onError(Response<JsonObject> response) {
                            hideProgress();
                        }

                        @Override
                        protected void onSuccess(Response<JsonObject> response) {
                            hideProgress();
                            JsonObject body = response.body();
                            if (AppHelper.isStatusOk(StripePayActivity.this, body)) {
                                // refresh cards
                                loadSavedCards();
                            }
                        }
                    });
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.setMargins(30, 0, 0, 0);
            delete.setTextColor(getResources().getColor(R.color.material_blue_500));
            cardLayout.addView(delete);
            delete.setLayoutParams(layoutParams);
            cardsLayout.addView(cardLayout);

            i++;
        }
    }

    /**
     * Unchecks every card radio whose tag differs from cardId. Passing null unchecks all of them,
     * because no tag equals null.
     */
    public void uncheckCardsExcept(String cardId) {
        for (RadioButtonRegularNunito cardRadio : cardRadios) {
            if (!cardRadio.getTag().equals(cardId)) {
                cardRadio.setChecked(false);
            }
        }
    }
}
