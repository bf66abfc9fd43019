/*
 * Static values shared across screens; popupStack keeps its newest popup last, and
 * BaseStage.goBack pops from that end.
 */
package com.galravo.intro;

import com.galravo.dialog.PopupLayer;

import java.util.ArrayList;
import java.util.List;

public class GameData {
    public static int currentMode = 0;
    public static float viewWidth = 0;
    public static float viewHeight = 0;
    public static boolean promptShown = false;
    public static boolean soundEnabled = true;
    public static List<PopupLayer> popupStack = new ArrayList<PopupLayer>();
}
