// Stand-in for the China Mobile one-tap sign-in SDK's auth-page theme (a sign-in service; no Maven coordinates exist): keeps only the custom content view.
package com.cmic.gen.sdk.view;

import android.view.View;

public class GenAuthThemeConfig {
    private final View contentView;

    private GenAuthThemeConfig(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /** Takes every look-and-feel setting the caller chains; with no auth page to draw, only the content view is kept. */
    public static class Builder {
        private View contentView;

        public Builder setAuthContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setStatusBar(int color, boolean lightText) {
            return this;
        }

        public Builder setClauseLayoutResID(int layoutResId, String returnId) {
            return this;
        }

        public Builder setNavTextSize(int size) {
            return this;
        }

        public Builder setNavTextColor(int color) {
            return this;
        }

        public Builder setNavColor(int color) {
            return this;
        }

        public Builder setNumberSize(int size, boolean bold) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumberOffsetX(int offset) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offset) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            return this;
        }

        public Builder setLogBtnText(String text, int color, int size, boolean bold) {
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            return this;
        }

        public Builder setLogBtnImgPath(String image) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offset) {
            return this;
        }

        public Builder setLogBtn(int width, int height) {
            return this;
        }

        public Builder setLogBtnMargin(int left, int right) {
            return this;
        }

        public Builder setCheckTipText(String text) {
            return this;
        }

        public Builder setGenBackPressedListener(GenBackPressedListener listener) {
            return this;
        }

        public Builder setLogBtnClickListener(GenLoginClickListener listener) {
            return this;
        }

        public Builder setGenCheckBoxListener(GenCheckBoxListener listener) {
            return this;
        }

        public Builder setCheckedImgPath(String image) {
            return this;
        }

        public Builder setUncheckedImgPath(String image) {
            return this;
        }

        public Builder setCheckBoxImgPath(String checked, String unchecked, int width, int height) {
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            return this;
        }

        public Builder setPrivacyAlignment(String text, String name1, String url1, String name2, String url2,
                String name3, String url3, String name4, String url4) {
            return this;
        }

        public Builder setPrivacyText(int size, int textColor, int clauseColor, boolean center, boolean bold) {
            return this;
        }

        public Builder setClauseColor(int textColor, int clauseColor) {
            return this;
        }

        public Builder setPrivacyMargin(int left, int right) {
            return this;
        }

        public Builder setPrivacyOffsetY(int offset) {
            return this;
        }

        public Builder setCheckBoxLocation(int location) {
            return this;
        }

        public Builder setAppLanguageType(int language) {
            return this;
        }

        public Builder setWindowBottom(int bottom) {
            return this;
        }

        public Builder setPrivacyBookSymbol(boolean use) {
            return this;
        }

        public Builder setAuthPageWindowMode(int width, int height) {
            return this;
        }

        public Builder setThemeId(int themeId) {
            return this;
        }

        public GenAuthThemeConfig build() {
            return new GenAuthThemeConfig(contentView);
        }
    }
}
