// Stand-in for the Paystack Android SDK: what a charge is for (amount, card, email).
package co.paystack.android.model;

public class Charge {
    private int amount;
    private Card card;
    private String email;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Card getCard() {
        return card;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
