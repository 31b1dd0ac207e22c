package com.cyrevik.app.ui.pay;

/**
 * Shown after a coach ticket (pay type "rbs") is paid: PayStatusActivity's "支付成功" screen, whose
 * OK button closes it.
 */
public class PaySucessActivity extends PayStatusActivity {
}
