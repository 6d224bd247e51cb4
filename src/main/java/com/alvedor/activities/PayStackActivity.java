/*
 * Collects card details, checks them locally and charges the selected store's Paystack gateway for
 * the amount in the "amount" extra. onCreate loads the saved customer, shows the amount and
 * attaches two TextWatchers that format the number and expiry fields as the user types.
 * submitPayment validates the fields, finds the gateway key and hands a Charge to PaystackSdk. A
 * successful charge returns the transaction reference to the caller as the "token" extra with
 * RESULT_OK; on an error the screen stays open. The single progress dialog is created by
 * showProgress and discarded by hideProgress.
 */
package com.alvedor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.apps149.johnnypizza.R;
import com.bugsnag.android.Bugsnag;
import com.alvedor.base.BaseActivity2;
import com.alvedor.card.Utils.CardValidator;
import com.alvedor.card.Utils.CreditCardEditText;
import com.alvedor.font.RadioButtonNunitoBold;
import com.alvedor.font.RadioButtonRegularNunito;
import com.alvedor.model.Customer;
import com.alvedor.model.Store;
import com.alvedor.util.PreferenceHelper;
import com.alvedor.util.AppHelper;

import java.util.ArrayList;

public class PayStackActivity extends BaseActivity2 {

    Customer customer;
    double amount;
    Button payButton;

    CreditCardEditText cardNumberInput;
    CreditCardEditText cardValidityInput;
    CreditCardEditText cardCvvInput;

    String cardNumber;
    String cardValidity;
    String cardCvv;

    LinearLayout cardsLayout;
    LinearLayout newCardLayout;

    RadioButtonNunitoBold newCardRadio;

    ArrayList<RadioButtonRegularNunito> savedCards;

    /**
     * Set in onTextChanged and read in afterTextChanged. It is true when the edit removed or
     * replaced characters (before > 0), and that decides whether the formatter removes or inserts
     * the separator.
     */
    private boolean cardNumberDeleting;

    /**
     * Same role as cardNumberDeleting, for the expiry field.
     */
    private boolean validityDeleting;
    TextView amountText;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_stack);

        // The customer saved by OtpVerificationActivity after login, or null when nothing is
        // stored. Its email is put on the charge in submitPayment.
        customer = PreferenceHelper.loadObject(Customer.class, PayStackActivity.this, "customer", null);
        // Amount in major currency units, or 0 when the extra is missing.
        amount = getIntent().getDoubleExtra("amount", 0);

        amountText = (TextView) findViewById(R.id.txt_pay_amount);
        // The currency and amount are shown only when a store is selected and it has a currency.
        // Otherwise the label keeps its layout text.
        if ((AppHelper.getSelectedStore(PayStackActivity.this) != null) && AppHelper.getSelectedStore(PayStackActivity.this).getCurrency() != null)
            amountText.setText(AppHelper.getSelectedStore(PayStackActivity.this).getCurrency().toString() + amount);

        savedCards = new ArrayList<>();
        newCardLayout = (LinearLayout) findViewById(R.id.linearNewCard);

        newCardRadio = (RadioButtonNunitoBold) findViewById(R.id.newCard);
        newCardRadio.setChecked(true);

        cardNumberInput = (CreditCardEditText) findViewById(R.id.et_number);
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before counts the characters that were replaced. A value of 0 means pure
                // insertion, so a paste over existing text counts as deleting.
                if (before == 0) {
                    cardNumberDeleting = false;
                } else {
                    cardNumberDeleting = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String contents = s.toString();
                int length = contents.length();
                StringBuilder sb = new StringBuilder();
                sb.append(contents);
                // Groups digits in fours by putting a space before every fifth character, so the
                // text is adjusted at lengths 5, 10, 15 and 20. Typing "12345" inserts a space
                // before the 5, giving "1234 5". Deleting from "1234 5" leaves "1234 ", whose
                // trailing space is then removed, giving "1234".
                if (length > 0 && (length % 5) == 0) {
                    if (cardNumberDeleting) {
                        length--;
                        sb.deleteCharAt(length);
                    } else {
                        length--;
                        sb.insert(length, " ");
                    }
                    // setText fires this watcher again with before > 0. The new length is no
                    // longer a multiple of 5, so the nested call changes nothing. The cursor is
                    // then moved to the end.
                    cardNumberInput.setText(sb);
                    cardNumberInput.setSelection(cardNumberInput.getText().length());
                }
            }
        });
        cardValidityInput = (CreditCardEditText) findViewById(R.id.et_validity);
        cardValidityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before == 0) {
                    validityDeleting = false;
                } else {
                    validityDeleting = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String contents = s.toString();
                int length = contents.length();
                StringBuilder sb = new StringBuilder();
                sb.append(contents);
                // Puts a slash after the two-digit month: typing "123" becomes "12/3", and
                // deleting back to "12/" removes the slash, leaving "12". Other lengths are left
                // alone, so pasted text is not reformatted.
                if (length > 0 && (length == 3)) {
                    if (validityDeleting) {
                        length--;
                        sb.deleteCharAt(length);
                    } else {
                        length--;
                        sb.insert(length, "/");
                    }
                    cardValidityInput.setText(sb);
                    cardValidityInput.setSelection(cardValidityInput.getText().length());
                }
            }
        });
        cardCvvInput = (CreditCardEditText) findViewById(R.id.et_cvv);
        cardsLayout = (LinearLayout) findViewById(R.id.linearCards);

        payButton = (Button) findViewById(R.id.btnNext);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPayment();
            }
        });

    }

    /**
     * Checks run in the order number, expiry, CVV, and only the first failure is toasted. The
     * spaces added by the formatter are stripped before CardValidator checks the number and again
     * before the Card is built.
     */
    public void submitPayment() {
        cardNumber = cardNumberInput.getText().toString();
        cardValidity = cardValidityInput.getText().toString();
        // cardExpiry[0] becomes the card's month and cardExpiry[1] its year.
        String[] cardExpiry = cardValidity.split("/");
        cardCvv = cardCvvInput.getText().toString();

        if (TextUtils.isEmpty(cardNumber) || !CardValidator.isValidNumber(cardNumber.replace(" ", ""))) {
            Toast.makeText(PayStackActivity.this, "Enter Valid card number", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cardValidity) || !CardValidator.isValidExpiry(cardValidity)) {
            Toast.makeText(PayStackActivity.this, "Enter correct validity", Toast.LENGTH_SHORT).show();
        } else if ((TextUtils.isEmpty(cardCvv)) || !(cardCvv.length() >= 3)) {
            Toast.makeText(PayStackActivity.this, "Enter valid security number", Toast.LENGTH_SHORT).show();
        } else {
            cardNumber = cardNumber.replace(" ", "");
            Store store = AppHelper.getSelectedStore(PayStackActivity.this);
            Store.PaymentGateway paystack = null;
            // Picks the first gateway named "paystack" that has a config with a key. If none
            // matches, the user sees "Payment not valid" and no charge is attempted.
            for (Store.PaymentGateway paymentGateway : store.getPayment_gateways()) {
                if (paymentGateway.getConfig() != null && paymentGateway.getConfig().getKey() != null && paymentGateway.getName().equals("paystack")) {
                    paystack = paymentGateway;
                    break;
                }
            }
            if (paystack != null && paystack.getConfig() != null) {
                Card card = new Card(cardNumber, Integer.valueOf(cardExpiry[0]), Integer.valueOf(cardExpiry[1]), cardCvv);
                // Card.isValid is the SDK's own check and runs after the local ones. A card it
                // rejects is never charged.
                if (card.isValid()) {
                    showProgress("Please wait...");
                    Charge charge = new Charge();
                    // Paystack takes the amount in the currency's smallest unit: 13.04 is 1304.
                    charge.setAmount((int) Math.round(amount * 100));
                    charge.setCard(card);
                    charge.setEmail(customer.getEmail());

                    // The public key is set just before each charge, so the charge uses the key of
                    // the store selected at that moment.
                    PaystackSdk.setPublicKey(paystack.getConfig().getKey());

                    // chargeCard runs asynchronously. The progress dialog stays up until onSuccess
                    // or onError hides it.
                    PaystackSdk.chargeCard(PayStackActivity.this, charge, new Paystack.TransactionCallback() {
                        @Override
                        public void onSuccess(Transaction transaction) {
                            hideProgress();
                            Intent data = new Intent();
                            // The caller receives the transaction reference, not card data, under
                            // "token".
                            data.putExtra("token", transaction.getReference());
                            setResult(Activity.RESULT_OK, data);
                            finish();

                        }

                        @Override
                        public void beforeValidate(Transaction transaction) {
                        }

                        @Override
                        public void onError(Throwable error, Transaction transaction) {
                            // On error the dialog is closed, the decline is shown and reported to
                            // Bugsnag. The screen stays open so the user can retry.
                            hideProgress();
                            Toast.makeText(PayStackActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                            Bugsnag.notify(error);
                        }
                    });

                } else {
                    Toast.makeText(PayStackActivity.this, "Your card not valid", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(PayStackActivity.this, "Payment not valid", Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    protected void hideProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.hide();
            progressDialog = null;
        }
    }

    /**
     * The spinner drawable comes from a throwaway ProgressBar and is mutated before it is tinted
     * orange. The colour filter therefore applies only to this copy, not to other users of the
     * same drawable state.
     */
    protected void showProgress(String title) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);

            Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(PayStackActivity.this, R.color.material_orange_600), PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(title);
        progressDialog.show();
    }

}
