/*
 * Stand-in for the QR scanner library's device-info screen (com.example.qrcode), which can't be
 * had: the same picture reader as ScannerActivity.
 */
package com.example.qrcode;

public class ScannerToDeviceInfoActivity extends ScannerActivity {
}
