/*
 * Marker interface with no members, implemented by BaseFragment.
 */
package com.ralrevik.android.wink.core;

public interface BaseFragmentListener {
}
