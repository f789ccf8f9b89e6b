package com.briretia.weichat.ui.other;

import com.briretia.weichat.ui.base.TargetActivity;

/**
 * The QR code scanner, a camera screen not in this project: it shows its title and what it was handed.
 */
public class QrCodeScanActivity extends TargetActivity {
}
