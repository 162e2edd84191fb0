// Stand-in for XBanner's Transformer (page-change animations); the app asks only for the default one.
package com.stx.xhb.androidx.transformers;

public enum Transformer {
    Default
}
