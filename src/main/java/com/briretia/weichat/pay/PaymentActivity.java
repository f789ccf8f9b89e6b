package com.briretia.weichat.pay;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * A screen started from the messages tab whose own code is not in this project: it shows its title
 * and what it was handed.
 */
public class PaymentActivity extends TargetActivity {
}
