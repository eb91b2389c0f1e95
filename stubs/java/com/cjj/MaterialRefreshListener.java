/*
 * Stand-in for the pull-to-refresh library com.cjj (no registry serves it): the listener that
 * MaterialRefreshLayout calls when the user pulls the page down or up.
 */
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
