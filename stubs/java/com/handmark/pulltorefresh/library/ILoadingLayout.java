// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh): the labels of a loading view.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
