/*
 * Hands two raw lists to the implementer together in a single onListsUpdated call.
 */
package com.Garvalix.Fares.Abbad;

import java.util.List;

public interface ListsCallback {
  void onListsUpdated(List firstList, List secondList);
}
