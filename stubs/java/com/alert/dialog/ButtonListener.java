// Stand-in for the alert-dialog builder library: listener of a dialog button, handed the dialog.
package com.alert.dialog;

public interface ButtonListener {
    void onClick(Dialog dialog);
}
