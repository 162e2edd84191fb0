// Stand-in for the China Mobile one-tap sign-in SDK's auth-page back listener (a sign-in service; no Maven coordinates exist).
package com.cmic.gen.sdk.view;

public interface GenBackPressedListener {
    void onBackPressed();
}
