/*
 * An EditText that catches the Back key before the soft keyboard handles it, and passes it to an
 * optional listener set through setOnBackButtonListener.
 */
package com.alvedor.card.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CreditCardEditText extends AppCompatEditText {

    public Context context;
    OnBackButtonListener backButtonListener;

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public void setOnBackButtonListener(OnBackButtonListener backButtonListener) {
        this.backButtonListener = backButtonListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event){
        if( event.getAction() == KeyEvent.ACTION_UP && keyCode ==
                KeyEvent.KEYCODE_BACK ){
            Log.d("ET","onKeyPreIme: ");
            if(backButtonListener!=null)backButtonListener.onBackPressed();
            return true;
        } else return false;
    }

    public interface OnBackButtonListener {
        void onBackPressed();
    }
}
