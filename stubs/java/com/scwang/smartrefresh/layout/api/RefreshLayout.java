// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (the type the listeners and creators receive).
package com.scwang.smartrefresh.layout.api;

/**
 * The layout handed to the listeners and the header/footer creators. The app never calls a
 * method through this type, so it declares none; SmartRefreshLayout implements it.
 */
public interface RefreshLayout {
}
