/*
 * Keeps one static slot per fallback ad network and a shared index that steps through fallback
 * positions. The notify methods forward activity lifecycle events to each slot that holds an
 * instance and skip the null ones. Each getNextFallbackNetwork call advances the index by one and
 * searches positions up to maxFallbackIndex. The only position it can match creates or reuses the
 * LeadBolt network in test mode, links it to this manager, and asks it to show in the banner slot
 * found for its priority. resetFallbackIndex sends the search back to its start. All of this state
 * is static, so every instance of the manager shares it.
 */
package com.Garvalix.Fares.Abbad;

import android.app.Activity;
import android.view.View;

/**
 * FallbackAdManager - Coordinates fallback ad networks.
 *
 * Handles ad network lifecycle and cycling through fallback networks.
 */
public final class FallbackAdManager implements FallbackListener {
      /** Network instances. Needed for lifecycle management. */
      private static AdNetworkH firstNetwork;
      private static AdNetworkI secondNetwork;
      private static AdNetworkJ thirdNetwork;
      private static AdNetworkK fourthNetwork;
      private static DisabledAdNetworkA fifthNetwork;
      private static AdNetworkM sixthNetwork;
      /**
       * getNextFallbackNetwork creates this lazily and then reuses it. Like the other slots it
       * stays null until assigned, and the notify methods skip it while it is null.
       */
      private static LeadBoltNetwork leadBoltNetwork;
      private static AdNetworkO seventhNetwork;
      private static DisabledAdNetworkD eighthNetwork;
      private static AdNetworkQ ninthNetwork;
      private static DisabledAdNetworkE tenthNetwork;
      private static AdNetworkS eleventhNetwork;
      private static DisabledAdNetworkC twelfthNetwork;
      private static DisabledAdNetworkB thirteenthNetwork;
      private static AdNetworkV fourteenthNetwork;

      /** Current fallback index. */
      private static int currentFallbackIndex;

      /** Test mode flag. */
      private static final boolean testMode;
      static {
          // This static block runs before the debugMode initializer below, in textual order.
          // debugMode can read testMode only because its declaration comes after this assignment;
          // moving it above would not compile.
          testMode = false;
      }

      /**
       * This is equal to testMode, so it is false here. Every debug branch below only builds a
       * local message string, and only when this is true.
       */
      private static final boolean debugMode = testMode;

      /**
       * These are thirty static int fields, indexC through indexAF, and each gets its starting
       * value in the static block below.
       */
      private static int indexC;
      private static int indexD;
      private static int indexE;
      private static int indexF;
      private static int indexG;
      private static int indexH;
      private static int indexI;
      private static int indexJ;
      private static int indexK;
      private static int indexL;
      private static int indexM;
      private static int indexN;
      private static int indexO;
      private static int indexP;
      private static int indexQ;
      private static int indexR;
      private static int indexS;
      private static int indexT;
      private static int indexU;
      private static int indexV;
      private static int indexW;
      private static int indexX;
      private static int indexY;
      private static int indexZ;
      private static int indexAA;
      private static int indexAB;
      private static int indexAC;
      private static int indexAD;
      private static int indexAE;
      private static int indexAF;

      private static boolean fallbackLocked;

      /**
       * This is the highest position getNextFallbackNetwork searches. It is computed in the static
       * block below from testMode.
       */
      private static final int maxFallbackIndex;

      static {
          // Each index starts at -1 except indexI, which starts at 0. These values are set once,
          // when the class is initialized.
          indexC = -1;
          indexD = -1;
          indexE = -1;
          indexF = -1;
          indexG = -1;
          indexH = -1;
          indexI = 0;
          indexJ = -1;
          indexK = -1;
          indexL = -1;
          indexM = -1;
          indexN = -1;
          indexO = -1;
          indexP = -1;
          indexQ = -1;
          indexR = -1;
          indexS = -1;
          indexT = -1;
          indexU = -1;
          indexV = -1;
          indexW = -1;
          indexX = -1;
          indexY = -1;
          indexZ = -1;
          indexAA = -1;
          indexAB = -1;
          indexAC = -1;
          indexAD = -1;
          indexAE = -1;
          indexAF = -1;
          fallbackLocked = false;
          // With testMode false this is Math.max(0, 9) = 9; with it true it is Math.max(1, 9) = 9.
          // The bound is 9 either way.
          maxFallbackIndex = Math.max(testMode ? 1 : 0, 9);
      }

      /**
       * Forwards the Activity to every instantiated network.
       *
       * @param activity The Activity.
       */
      static void notifyCreated(final Activity activity) {
            // Slots are visited in a fixed order, with leadBoltNetwork between sixthNetwork and
            // seventhNetwork. Null slots are skipped, so calling this before any network exists
            // does nothing.
            if (FallbackAdManager.firstNetwork != null) {
                  FallbackAdManager.firstNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.secondNetwork != null) {
                  FallbackAdManager.secondNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.thirdNetwork != null) {
                  FallbackAdManager.thirdNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.fourthNetwork != null) {
                  FallbackAdManager.fourthNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.fifthNetwork != null) {
                  FallbackAdManager.fifthNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.sixthNetwork != null) {
                  FallbackAdManager.sixthNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.leadBoltNetwork != null) {
                  FallbackAdManager.leadBoltNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.seventhNetwork != null) {
                  FallbackAdManager.seventhNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.eighthNetwork != null) {
                  FallbackAdManager.eighthNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.ninthNetwork != null) {
                  FallbackAdManager.ninthNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.tenthNetwork != null) {
                  FallbackAdManager.tenthNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.eleventhNetwork != null) {
                  FallbackAdManager.eleventhNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.twelfthNetwork != null) {
                  FallbackAdManager.twelfthNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.thirteenthNetwork != null) {
                  FallbackAdManager.thirteenthNetwork.onActivityCreated(activity);
            }
            if (FallbackAdManager.fourteenthNetwork != null) {
                  FallbackAdManager.fourteenthNetwork.onActivityCreated(activity);
            }
        }

        /**
         * This checks each slot in the same order as notifyCreated and copies a non-null one into
         * a local. It calls no method and changes no field.
         */
        static void resetNetworks() {
            if (FallbackAdManager.firstNetwork != null) {
                  final AdNetworkH dummy = FallbackAdManager.firstNetwork;
            }
            if (FallbackAdManager.secondNetwork != null) {
                  final AdNetworkI dummy = FallbackAdManager.secondNetwork;
            }
            if (FallbackAdManager.thirdNetwork != null) {
                  final AdNetworkJ dummy = FallbackAdManager.thirdNetwork;
            }
            if (FallbackAdManager.fourthNetwork != null) {
                  final AdNetworkK dummy = FallbackAdManager.fourthNetwork;
            }
            if (FallbackAdManager.fifthNetwork != null) {
                  final DisabledAdNetworkA dummy = FallbackAdManager.fifthNetwork;
            }
            if (FallbackAdManager.sixthNetwork != null) {
                  final AdNetworkM dummy = FallbackAdManager.sixthNetwork;
            }
            if (FallbackAdManager.leadBoltNetwork != null) {
                  final LeadBoltNetwork dummy = FallbackAdManager.leadBoltNetwork;
            }
            if (FallbackAdManager.seventhNetwork != null) {
                  final AdNetworkO dummy = FallbackAdManager.seventhNetwork;
            }
            if (FallbackAdManager.eighthNetwork != null) {
                  final DisabledAdNetworkD dummy = FallbackAdManager.eighthNetwork;
            }
            if (FallbackAdManager.ninthNetwork != null) {
                  final AdNetworkQ dummy = FallbackAdManager.ninthNetwork;
            }
            if (FallbackAdManager.tenthNetwork != null) {
                  final DisabledAdNetworkE dummy = FallbackAdManager.tenthNetwork;
            }
            if (FallbackAdManager.eleventhNetwork != null) {
                  final AdNetworkS dummy = FallbackAdManager.eleventhNetwork;
            }
            if (FallbackAdManager.twelfthNetwork != null) {
                  final DisabledAdNetworkC dummy = FallbackAdManager.twelfthNetwork;
            }
            if (FallbackAdManager.thirteenthNetwork != null) {
                  final DisabledAdNetworkB dummy = FallbackAdManager.thirteenthNetwork;
            }
            if (FallbackAdManager.fourteenthNetwork != null) {
                  final AdNetworkV dummy = FallbackAdManager.fourteenthNetwork;
            }
        }

        /**
         * This uses the same slot order and null-skipping as notifyCreated, but forwards
         * onActivityResumed to each network.
         */
        static void notifyResumed(final Activity activity) {
            if (FallbackAdManager.firstNetwork != null) {
                  FallbackAdManager.firstNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.secondNetwork != null) {
                  FallbackAdManager.secondNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.thirdNetwork != null) {
                  FallbackAdManager.thirdNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.fourthNetwork != null) {
                  FallbackAdManager.fourthNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.fifthNetwork != null) {
                  FallbackAdManager.fifthNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.sixthNetwork != null) {
                  FallbackAdManager.sixthNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.leadBoltNetwork != null) {
                  FallbackAdManager.leadBoltNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.seventhNetwork != null) {
                  FallbackAdManager.seventhNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.eighthNetwork != null) {
                  FallbackAdManager.eighthNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.ninthNetwork != null) {
                  FallbackAdManager.ninthNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.tenthNetwork != null) {
                  FallbackAdManager.tenthNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.eleventhNetwork != null) {
                  FallbackAdManager.eleventhNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.twelfthNetwork != null) {
                  FallbackAdManager.twelfthNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.thirteenthNetwork != null) {
                  FallbackAdManager.thirteenthNetwork.onActivityResumed(activity);
            }
            if (FallbackAdManager.fourteenthNetwork != null) {
                  FallbackAdManager.fourteenthNetwork.onActivityResumed(activity);
            }
        }

        /**
         * This has the same body as resetNetworks: each non-null slot is copied into a local,
         * nothing is called and no state changes.
         */
        static void checkNetworks() {
            if (FallbackAdManager.firstNetwork != null) {
                  final AdNetworkH dummy = FallbackAdManager.firstNetwork;
            }
            if (FallbackAdManager.secondNetwork != null) {
                  final AdNetworkI dummy = FallbackAdManager.secondNetwork;
            }
            if (FallbackAdManager.thirdNetwork != null) {
                  final AdNetworkJ dummy = FallbackAdManager.thirdNetwork;
            }
            if (FallbackAdManager.fourthNetwork != null) {
                  final AdNetworkK dummy = FallbackAdManager.fourthNetwork;
            }
            if (FallbackAdManager.fifthNetwork != null) {
                  final DisabledAdNetworkA dummy = FallbackAdManager.fifthNetwork;
            }
            if (FallbackAdManager.sixthNetwork != null) {
                  final AdNetworkM dummy = FallbackAdManager.sixthNetwork;
            }
            if (FallbackAdManager.leadBoltNetwork != null) {
                  final LeadBoltNetwork dummy = FallbackAdManager.leadBoltNetwork;
            }
            if (FallbackAdManager.seventhNetwork != null) {
                  final AdNetworkO dummy = FallbackAdManager.seventhNetwork;
            }
            if (FallbackAdManager.eighthNetwork != null) {
                  final DisabledAdNetworkD dummy = FallbackAdManager.eighthNetwork;
            }
            if (FallbackAdManager.ninthNetwork != null) {
                  final AdNetworkQ dummy = FallbackAdManager.ninthNetwork;
            }
            if (FallbackAdManager.tenthNetwork != null) {
                  final DisabledAdNetworkE dummy = FallbackAdManager.tenthNetwork;
            }
            if (FallbackAdManager.eleventhNetwork != null) {
                  final AdNetworkS dummy = FallbackAdManager.eleventhNetwork;
            }
            if (FallbackAdManager.twelfthNetwork != null) {
                  final DisabledAdNetworkC dummy = FallbackAdManager.twelfthNetwork;
            }
            if (FallbackAdManager.thirteenthNetwork != null) {
                  final DisabledAdNetworkB dummy = FallbackAdManager.thirteenthNetwork;
            }
            if (FallbackAdManager.fourteenthNetwork != null) {
                  final AdNetworkV dummy = FallbackAdManager.fourteenthNetwork;
            }
        }

        /**
         * This forwards onActivityPaused in the same slot order as notifyCreated, and skips slots
         * that are still null.
         */
        static void notifyPaused(final Activity activity) {
            if (FallbackAdManager.firstNetwork != null) {
                  FallbackAdManager.firstNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.secondNetwork != null) {
                  FallbackAdManager.secondNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.thirdNetwork != null) {
                  FallbackAdManager.thirdNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.fourthNetwork != null) {
                  FallbackAdManager.fourthNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.fifthNetwork != null) {
                  FallbackAdManager.fifthNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.sixthNetwork != null) {
                  FallbackAdManager.sixthNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.leadBoltNetwork != null) {
                  FallbackAdManager.leadBoltNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.seventhNetwork != null) {
                  FallbackAdManager.seventhNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.eighthNetwork != null) {
                  FallbackAdManager.eighthNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.ninthNetwork != null) {
                  FallbackAdManager.ninthNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.tenthNetwork != null) {
                  FallbackAdManager.tenthNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.eleventhNetwork != null) {
                  FallbackAdManager.eleventhNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.twelfthNetwork != null) {
                  FallbackAdManager.twelfthNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.thirteenthNetwork != null) {
                  FallbackAdManager.thirteenthNetwork.onActivityPaused(activity);
            }
            if (FallbackAdManager.fourteenthNetwork != null) {
                  FallbackAdManager.fourteenthNetwork.onActivityPaused(activity);
            }
        }

        /**
         * The body is empty, so calling this leaves every slot and index as it was.
         */
        static void releaseNetworks() {
        }

      /**
       * Setting the index to 0 makes the next getNextFallbackNetwork search start at position 1.
       * The debug message is built only when debugMode is true, and it is kept in a local.
       */
      @Override
      public final void resetFallbackIndex() {
          if (debugMode) {
              final String msg = "resetting mCurrentFallbackIndex from " + FallbackAdManager.currentFallbackIndex + " to 0";
          }
          FallbackAdManager.currentFallbackIndex = 0;
      }

      /**
       * Initiates ad loading from fallback networks.
       */
      @Override
      public final void getNextFallbackNetwork(final Activity activity, final View bannerParam) {
          // With no banner view there is nowhere to show an ad, so the call returns before
          // touching currentFallbackIndex.
          if (bannerParam == null) {
              return;
          }

            // Both debug branches only build local strings, and they have no effect while
            // debugMode is false.
            if (debugMode) {
                final String msg = "getNextFallbackNetwork - mCurrentFallbackIndex is: "
                                + FallbackAdManager.currentFallbackIndex;
            }

            if (debugMode) {
                final String msg = "getNextFallbackNetwork starting from: " + (FallbackAdManager.currentFallbackIndex + 1);
            }

            // chosen stays null unless the loop below finds a match.
            FallbackAdNetwork chosen = null;
            // The index is stored before the search, so every call that passes the null check
            // moves it on by one even when nothing is chosen. For example, from 0 the search
            // starts at 1 and the index becomes 1. After nine such calls it is 9, and the tenth
            // call sets it to 10, which is above maxFallbackIndex, so the loop body does not run
            // until resetFallbackIndex is called.
            int network = FallbackAdManager.currentFallbackIndex + 1;
            FallbackAdManager.currentFallbackIndex = network;

            // LeadBolt is the only network in the search and matches only index -1 in test mode.
            for (; network <= FallbackAdManager.maxFallbackIndex; network++) {
                // A match needs both testMode and position -1. With testMode false, as set above,
                // no position passes, so the loop finishes with chosen still null and the method
                // returns below.
                if (FallbackAdManager.testMode && network == -1) {
                    // On a match the index is set to the matched position, so the next search
                    // starts right after it.
                    FallbackAdManager.currentFallbackIndex = network;
                    // The LeadBolt instance is created on first choice and kept in its static
                    // slot, so later choices and the lifecycle forwards use the same object.
                    if (FallbackAdManager.leadBoltNetwork == null) {
                      FallbackAdManager.leadBoltNetwork = new LeadBoltNetwork();
                    }
                    chosen = FallbackAdManager.leadBoltNetwork;
                    if (debugMode) {
                      // This is built only when debugMode is true, and then only held in a local;
                      // it records the matched position.
                      final String msg = "chose LeadBolt, index: " + network;
                    }
                    // The loop stops at the first match, so at most one network is chosen per
                    // call.
                    break;
                }
            }

          // The back-reference and enabled flag are set before tryShow, so the network is already
          // linked to this manager when it starts showing.
          if (chosen != null) {
              chosen.owner = this;
              chosen.enabled = true;
          }

          // No network was chosen, so there is nothing to show; the index keeps its advanced
          // value.
          if (chosen == null) {
              return;
          }

          // The chosen network's priority is passed with bannerParam to ViewFinder.findView to get
          // the banner slot. If none is found, tryShow is not called, but the network stays
          // enabled with its owner set.
          final View bannerSlot = ViewFinder.findView(bannerParam, chosen.priority());
          if (bannerSlot != null) {
              // tryShow's boolean result is ignored, so a refusal neither starts a further search
              // nor changes the index.
              chosen.tryShow(activity, bannerSlot);
          }
      }
}
