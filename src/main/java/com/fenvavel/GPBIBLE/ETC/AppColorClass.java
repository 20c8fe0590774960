/*
 * Supplies the app's theme colours, alpha values and web font CSS, driven by one static colour-set
 * code. The constructor loads that code through CC.DFTInt under the key "setted color-set", and
 * set_iPresentColorSet stores it back under the same key. Every colour and alpha getter then
 * switches on the shared value, so a change made through any instance is seen by all of them.
 * getColor_colorSet_colortarget is the central lookup, and some targets reuse another target's
 * colour by calling back into it. Two helpers map the four colour sets to list positions 0 to 3
 * and back, and a pair of methods builds a random pastel conic-gradient CSS string.
 */
package com.fenvavel.GPBIBLE.ETC;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.fenvavel.GPBIBLE.CC;

import java.util.HashMap;
import java.util.Random;

public class AppColorClass {
    /**
     * Static, so every AppColorClass instance reads and writes the same colour set; each
     * constructor call overwrites it again from the stored setting.
     */
    public static int iPresentColorSet;
    /**
     * Colour-set codes are not contiguous (1, 7, 8, 9), so switches must name each code rather
     * than use ranges; kCS_SELECTED (99) is a sentinel meaning "use iPresentColorSet" and is never
     * stored as a set itself.
     */
    public class ColorSet {
        public final static int kCS_DEFAULT = 1;
        public final static int kCS_BLACK = 8;
        public final static int kCS_NIGHT = 9;
        public final static int kCS_MONO = 7;
        public final static int kCS_SELECTED = 99;
    }
    /**
     * Target ids are negative and run from -1 to -33 with no constant for -23 or -24; any id
     * without a case in getColor_colorSet_colortarget ends up as Color.WHITE.
     */
    public class ColorTarget {
        public final static int kCT_BG_MAIN_HEAD = -1;
        public final static int kCT_BG_POP_HEAD = -2;
        public final static int kCT_BG_SETUP_HEAD = -3;
        public final static int kCT_BG_GRAY_HEAD = -4;

        public final static int kCT_BG_MAIN_FOOT = -5;
        public final static int kCT_BG_OPTION_FOOT = -6;
        public final static int kCT_BG_OPTION_FFNT = -7;
        public final static int kCT_BG_SELECTED = -8;
        public final static int kCT_BG_GROUP_BAR = -9;
        public final static int kCT_BG_GROUP_TLN = -10;
        public final static int kCT_BG_GROUP_BLN = -11;
        public final static int kCT_BG_GLASS = -12;

        public final static int kCT_TX_OLD_PHRASE = -13;
        public final static int kCT_TX_NEW_PHRASE = -14;
        public final static int kCT_TX_LN_BUTTON = -15;

        public final static int kCT_TX_KEYPAD_BLK = -16;
        public final static int kCT_TX_KEYPAD_GRY = -17;
        public final static int kCT_TX_NOTE = -18;
        public final static int kCT_TX_HASH = -19;
        public final static int kCT_TX_LINK = -20;
        public final static int kCT_TX_CERR = -21;
        public final static int kCT_TX_ELSE = -22;

        public final static int kCT_BG_MAIN_STATUSBAR = -25;
        public final static int kCT_BG_POP_STATUSBAR = -26;
        public final static int kCT_STATUSBAR_BRT_LIST = -27;
        public final static int kCT_STATUSBAR_BRT_UPDATE = -28;
        public final static int kCT_STATUSBAR_BRT_CHAP_IDX = -29;
        public final static int kCT_STATUSBAR_BRT_SETUP = -30;
        public final static int kCT_STATUSBAR_MTS = -31;
        public final static int kCT_STATUSBAR_SETUP = -32;
        public final static int kCT_STATUSBAR_MAIN_POP_LAYER = -33;
    }

    public AppColorClass() {
        // Passing 1 as the default to CC.DFTInt matches kCS_DEFAULT, so the fallback colour set is
        // the default theme.
        iPresentColorSet = get_iPresentColorSet();
    }

    public int get_iPresentColorSet() {
        return CC.DFTInt("setted color-set", 1);
    }

    public boolean isNightTheme() {
        // Only the black (8) and night (9) sets count as night themes; mono and default do not.
        return iPresentColorSet == ColorSet.kCS_BLACK || iPresentColorSet == ColorSet.kCS_NIGHT;
    }

    public int getAlphaOfBackground() {
        // The result is an ARGB overlay whose RGB is black and whose alpha alone dims the view:
        // 0x33 is 51/255, about 20%, for black, 0x66 is 102/255, about 40%, for night, and fully
        // transparent otherwise.
        switch (iPresentColorSet) {
            case ColorSet.kCS_DEFAULT: return Color.parseColor("#00000000");
            case ColorSet.kCS_MONO: return Color.parseColor("#00000000");
            case ColorSet.kCS_BLACK: return Color.parseColor("#33000000");
            case ColorSet.kCS_NIGHT: return Color.parseColor("#66000000");
            default: return Color.parseColor("#00000000");
        }
    }

    /**
     * A view alpha in the 0 to 1 range; night dims hardest (0.4), black to 0.7, and every other
     * set leaves the view opaque.
     */
    public float getAlphaOfOpenBtVw() {
        switch (iPresentColorSet) {
            case ColorSet.kCS_DEFAULT: return 1;
            case ColorSet.kCS_MONO: return 1;
            case ColorSet.kCS_BLACK: return (float) 0.7;
            case ColorSet.kCS_NIGHT: return (float) 0.4;
            default: return 1;
        }
    }

    public int getColorOfTarget(int colorTarget) {
        // Always resolves against the live colour set via the kCS_SELECTED sentinel.
        return getColor_colorSet_colortarget(ColorSet.kCS_SELECTED, colorTarget);
    }

    /**
     * Picks the target first, then the colour set; several targets ignore the set entirely and
     * return one fixed colour.
     */
    public int getColor_colorSet_colortarget(int iColorSet_, int iColorTarget) {
        int iColorSet;
        // Resolving the sentinel here lets callers ask either for the live set or for an explicit
        // one, for example to preview a set before saving it.
        if (iColorSet_ == ColorSet.kCS_SELECTED) iColorSet = iPresentColorSet;
        else iColorSet = iColorSet_;

        switch (iColorTarget) {
            case ColorTarget.kCT_STATUSBAR_MAIN_POP_LAYER:
                switch (iColorSet) {
                    case ColorSet.kCS_MONO: return Color.parseColor("#5D5E5F");
                    default: return Color.parseColor("#3C588C");
                }
            case ColorTarget.kCT_STATUSBAR_SETUP:
                switch (iColorSet) {
                    case ColorSet.kCS_BLACK: return Color.parseColor("#525A68");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#3D454E");
                    // This fallback goes through getColorOfTarget, so it resolves against
                    // iPresentColorSet rather than the iColorSet passed in; e.g. asking for the
                    // setup status bar of kCS_MONO while the live set is default yields #6A7280,
                    // not the mono #808080.
                    default: return getColorOfTarget(ColorTarget.kCT_BG_SETUP_HEAD);
                }
            case ColorTarget.kCT_STATUSBAR_MTS:
                switch (iColorSet) {
                    case ColorSet.kCS_BLACK: return Color.parseColor("#654AA6");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#4B397C");
                    default: return Color.parseColor("#815DCE");
                }
            case ColorTarget.kCT_STATUSBAR_BRT_SETUP:
                switch (iColorSet) {
                    case ColorSet.kCS_BLACK: return Color.parseColor("#3D424D");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#2F3339");
                    default: return Color.parseColor("#4C535F");
                }
            // Chapter-index and update status bars share one palette by stacking case labels.
            case ColorTarget.kCT_STATUSBAR_BRT_CHAP_IDX:
            case ColorTarget.kCT_STATUSBAR_BRT_UPDATE:
                switch (iColorSet) {
                    case ColorSet.kCS_BLACK: return Color.parseColor("#0F2531");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#08161B");
                    default: return Color.parseColor("#3B95BA");
                }
            case ColorTarget.kCT_STATUSBAR_BRT_LIST:
                switch (iColorSet) {
                    case ColorSet.kCS_BLACK: return Color.parseColor("#307795");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#235870");
                    default: return Color.parseColor("#3B95BA");
                }
            case ColorTarget.kCT_BG_POP_STATUSBAR:
                switch (iColorSet) {
                    case ColorSet.kCS_BLACK: return Color.parseColor("#445066");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#0A0B0C");
                    // As with the setup status bar, the default branch reuses the pop-up header
                    // colour of the live set.
                    default: return getColorOfTarget(ColorTarget.kCT_BG_POP_HEAD);
                }
            // The main status bar always matches the main header of the live set, for every colour
            // set.
            case ColorTarget.kCT_BG_MAIN_STATUSBAR: return getColorOfTarget(ColorTarget.kCT_BG_MAIN_HEAD);

            // Text colours from here through kCT_TX_OLD_PHRASE are the same for every colour set.
            case ColorTarget.kCT_TX_CERR: return Color.parseColor("#808080");
            case ColorTarget.kCT_TX_LINK: return Color.parseColor("#A03E7B");
            case ColorTarget.kCT_TX_HASH: return Color.parseColor("#277FD5");
            case ColorTarget.kCT_TX_NOTE: return Color.parseColor("#666666");
            case ColorTarget.kCT_TX_KEYPAD_GRY: return Color.parseColor("#9B9B9B");
            case ColorTarget.kCT_TX_KEYPAD_BLK: return Color.parseColor("#565656");
            case ColorTarget.kCT_TX_LN_BUTTON: return Color.parseColor("#1E88E5");
            case ColorTarget.kCT_TX_NEW_PHRASE: return Color.parseColor("#CC3333");
            case ColorTarget.kCT_TX_OLD_PHRASE: return Color.parseColor("#1A4DCC");

            // All three branches return opaque black, so the glass background does not change with
            // the colour set.
            case ColorTarget.kCT_BG_GLASS:
                switch (iColorSet) {
                    case ColorSet.kCS_BLACK: return Color.parseColor("#000000");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#000000");
                    default: return Color.parseColor("#000000");
                }
            case ColorTarget.kCT_BG_GROUP_BLN: return Color.parseColor("#B6BABF");
            case ColorTarget.kCT_BG_GROUP_TLN: return Color.parseColor("#FFFFFF");
            case ColorTarget.kCT_BG_GROUP_BAR: return Color.parseColor("#DADFE6");
            case ColorTarget.kCT_BG_SELECTED: return Color.parseColor("#BFBFAC");
            case ColorTarget.kCT_BG_OPTION_FFNT: return Color.parseColor("#CCE5FF");
            case ColorTarget.kCT_BG_OPTION_FOOT:
                switch (iColorSet) {
                    case ColorSet.kCS_MONO: return Color.parseColor("#666666");
                    default: return Color.parseColor("#49596D");
                }
            case ColorTarget.kCT_BG_MAIN_FOOT:
                switch (iColorSet) {
                    case ColorSet.kCS_MONO: return Color.parseColor("#999999");
                    case ColorSet.kCS_BLACK: return Color.parseColor("#000000");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#000000");
                    default: return Color.parseColor("#F0F2F5");
                }
            // Only mono, black and night have a grey-header colour; the default set and any other
            // code skip all cases, reach the break and fall out to Color.WHITE.
            case ColorTarget.kCT_BG_GRAY_HEAD:
                switch (iColorSet) {
                    case ColorSet.kCS_MONO: return Color.parseColor("#999999");
                    case ColorSet.kCS_BLACK: return Color.parseColor("#242424");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#242424");
                }
                // Without this break, control would fall into the setup-header cases and return
                // its colours instead of white.
                break;
            case ColorTarget.kCT_BG_SETUP_HEAD:
                switch (iColorSet) {
                    case ColorSet.kCS_MONO: return Color.parseColor("#808080");
                    default: return Color.parseColor("#6A7280");
                }
            case ColorTarget.kCT_BG_POP_HEAD:
                switch (iColorSet) {
                    case ColorSet.kCS_MONO: return Color.parseColor("#808080");
                    default: return Color.parseColor("#55647F");
                }
            case ColorTarget.kCT_BG_MAIN_HEAD:
                switch (iColorSet) {
                    case ColorSet.kCS_MONO: return Color.parseColor("#757575");
                    case ColorSet.kCS_BLACK: return Color.parseColor("#121212");
                    case ColorSet.kCS_NIGHT: return Color.parseColor("#121212");
                    default: return Color.parseColor("#5072AA");
                }
        }
        // Reached by kCT_BG_GRAY_HEAD under unlisted sets and by any target id with no case.
        return Color.WHITE;
    }

    public String getFontFace() {
        String cssFontFace = "";

        // Family 0 declares both serif and sans, 1 serif only, 2 sans only; any other value
        // declares neither. The weight setting maps 0 to CSS 300, 1 to 400, and anything else to
        // 500.
        int iFont  = CC.DFTInt("setted font-family", 0);
        int iFontW = CC.DFTInt("setted font-weight", 1);

        switch (iFont) {
            // Each CSS weight maps to a different font file, e.g. weight setting 1 declares
            // NotoSerif 400 from serif_medium.otf and NotoSans 400 from sans_demilight.otf.
            case 0: // serif + sans
                switch (iFontW) {
                    case 0:
                        cssFontFace += ("@font-face{" +
                                        "font-family:'NotoSerif';font-weight:300;src:url('file:///android_res/raw/serif_regular.otf')}");
                        // The leading newline separates this rule from the serif rule above; the
                        // single-family branches need none because they append only one rule.
                        cssFontFace += ("\n@font-face{" +
                                        "font-family:'NotoSans';font-weight:300;src:url('file:///android_res/raw/sans_light.otf')}");
                        break;
                    case 1:
                        cssFontFace += ("@font-face{"+
                                        "font-family:'NotoSerif';font-weight:400;src:url('file:///android_res/raw/serif_medium.otf')}");
                        cssFontFace += ("\n@font-face{"+
                                        "font-family:'NotoSans';font-weight:400;src:url('file:///android_res/raw/sans_demilight.otf')}");
                        break;
                    default:
                        cssFontFace += ("@font-face{"+
                                        "font-family:'NotoSerif';font-weight:500;src:url('file:///android_res/raw/serif_semibold.otf')}");
                        cssFontFace += ("\n@font-face{"+
                                        "font-family:'NotoSans';font-weight:500;src:url('file:///android_res/raw/sans_regular.otf')}");
                        break;
                }
                break;
            case 1: // serif
                switch (iFontW) {
                    case 0:
                        cssFontFace += "@font-face{font-family:'NotoSerif';font-weight:300;src:url('file:///android_res/raw/serif_regular.otf')}";
                        break;
                    case 1:
                        cssFontFace += "@font-face{font-family:'NotoSerif';font-weight:400;src:url('file:///android_res/raw/serif_medium.otf')}";
                        break;
                    default:
                        cssFontFace += "@font-face{font-family:'NotoSerif';font-weight:500;src:url('file:///android_res/raw/serif_semibold.otf')}";
                        break;
                }
                break;
            case 2: // sans
                switch (iFontW) {
                    case 0:
                        cssFontFace += "@font-face{font-family:'NotoSans';font-weight:300;src:url('file:///android_res/raw/sans_light.otf')}";
                        break;
                    case 1:
                        cssFontFace += "@font-face{font-family:'NotoSans';font-weight:400;src:url('file:///android_res/raw/sans_demilight.otf')}";
                        break;
                    default:
                        cssFontFace += "@font-face{font-family:'NotoSans';font-weight:500;src:url('file:///android_res/raw/sans_regular.otf')}";
                        break;
                }
                break;
        }
        // These three families are appended for every setting; when the family code matches no
        // case the result begins with this newline and holds only these three rules.
        cssFontFace += "\n@font-face {font-family:Georgia; src:url('file:///android_res/raw/georgia.ttf') format('opentype')}";
        cssFontFace += "\n@font-face {font-family:GurmukhiMN; src:url('file:///android_res/raw/gurmukhi.otf') format('opentype')}";
        cssFontFace += "\n@font-face {font-family:HelveticaNeue; src:url('file:///android_res/raw/helveticaneue.otf') format('opentype')}";
        return cssFontFace;
    }

    /**
     * Page background index to opaque colour: 0 is white, 1 to 5 are near-white tints, and any
     * other value, negative included, gives black; e.g. 2 yields argb(255, 255, 248, 250), a faint
     * pink.
     */
    public int getColorOfPageGround(int iBackColor) {
        switch (iBackColor) {
            case 0:
                return Color.WHITE;
            case 1: // Light Green
                return Color.argb(255, 248, 255, 246);
            case 2:
                return Color.argb(255, 255, 248, 250);
            case 3:
                return Color.argb(255, 255, 255, 242);
            case 4:
                return Color.argb(255, 246, 248, 255);
            case 5:
                return Color.argb(255, 243, 243, 243);
            default:
                return Color.BLACK;
        }
    }

    /**
     * Updates the shared static first, so getters see the new set at once, then saves it under the
     * key the constructor reads.
     */
    public void set_iPresentColorSet(int iColorSet) {
        iPresentColorSet = iColorSet;
        SharedPreferences.Editor config_vlus_save = CC.config_setting.edit();
        config_vlus_save.putInt("setted color-set", iPresentColorSet);
        // commit() writes synchronously on the calling thread; its boolean success result is
        // ignored here.
        config_vlus_save.commit();
    }

    /**
     * Borders use alpha 0x80, 128/255 or about 50%, with lighter grey for black and darker grey
     * for night; unlisted sets get the default white.
     */
    public int getColorOfBorder() {
        switch (iPresentColorSet) {
            case ColorSet.kCS_DEFAULT: return Color.parseColor("#80FFFFFF");
            case ColorSet.kCS_MONO: return Color.parseColor("#80FFFFFF");
            case ColorSet.kCS_BLACK: return Color.parseColor("#80CCCCCC");
            case ColorSet.kCS_NIGHT: return Color.parseColor("#80666666");
        }
        return Color.parseColor("#80FFFFFF");
    }

    /**
     * Player alpha drops from 0.95 to 0.9 for black and 0.75 for night; unlisted sets get 0.95.
     */
    public float getAlphaOfPlayer() {
        switch (iPresentColorSet) {
            case ColorSet.kCS_DEFAULT: return (float) 0.95;
            case ColorSet.kCS_MONO: return(float) 0.95;
            case ColorSet.kCS_BLACK: return (float) 0.9;
            case ColorSet.kCS_NIGHT: return (float) 0.75;
        }
        return (float) 0.95;
    }

    /**
     * Player backgrounds all use alpha 0xBF, 191/255 or about 75%; white for default, light grey
     * for mono, black for both dark sets.
     */
    public int getColorOfPlayerBg() {
        switch (iPresentColorSet) {
            case ColorSet.kCS_DEFAULT: return Color.parseColor("#BFFFFFFF");
            case ColorSet.kCS_MONO: return Color.parseColor("#BFEAEAEA");
            case ColorSet.kCS_BLACK: return Color.parseColor("#BF000000");
            case ColorSet.kCS_NIGHT: return Color.parseColor("#BF000000");
        }
        return Color.parseColor("#BFFFFFFF");
    }

    // MainViewController 화면 상단 Horizontal Line Color 지정
    public int getMainViewHeaderLine() {
        // Black and night share one header-line colour; unlisted sets fall back to the default
        // blue.
        switch (iPresentColorSet) {
            case ColorSet.kCS_DEFAULT: return Color.parseColor("#406DA4");
            case ColorSet.kCS_MONO: return Color.parseColor("#5E5E5E");
            case ColorSet.kCS_BLACK: return Color.parseColor("#242E41");
            case ColorSet.kCS_NIGHT: return Color.parseColor("#242E41");
        }
        return Color.parseColor("#406DA4");
    }

    // TongViewController 화면 상단 배경, 글씨, 라인 색들을 Hash Map 형태로 return
    public HashMap<String, Integer> getTongViewHeaderColors() {
        // A new map is built on each call, so callers may change it without affecting later calls.
        HashMap<String, Integer> headerColors = new HashMap<String, Integer>();
        switch (iPresentColorSet) {
            case ColorSet.kCS_DEFAULT: {
                // Each branch fills the same four keys: st_bar, bg_header, text_header and line;
                // callers look colours up by these exact strings.
                headerColors.put("st_bar", Color.parseColor("#F1F2F5"));
                headerColors.put("bg_header", Color.parseColor("#F1F2F5"));
                headerColors.put("text_header", Color.parseColor("#343434"));
                headerColors.put("line", Color.parseColor("#D0D0D0"));
                break;
            }
            case ColorSet.kCS_MONO: {
                headerColors.put("st_bar", Color.parseColor("#CCCCCC"));
                headerColors.put("bg_header", Color.parseColor("#CCCCCC"));
                headerColors.put("text_header", Color.parseColor("#343434"));
                headerColors.put("line", Color.parseColor("#D7D7D7"));
                break;
            }
            case ColorSet.kCS_BLACK: {
                headerColors.put("st_bar", Color.parseColor("#242424"));
                headerColors.put("bg_header", Color.parseColor("#242424"));
                headerColors.put("text_header", Color.parseColor("#626262"));
                headerColors.put("line", Color.parseColor("#2C2B2C"));
                break;
            }
            case ColorSet.kCS_NIGHT: {
                // Night differs from black only in its darker status-bar colour; the header, text
                // and line colours are identical.
                headerColors.put("st_bar", Color.parseColor("#151617"));
                headerColors.put("bg_header", Color.parseColor("#242424"));
                headerColors.put("text_header", Color.parseColor("#626262"));
                headerColors.put("line", Color.parseColor("#2C2B2C"));
                break;
            }
            // Unlisted colour-set codes get the same values as the default set.
            default: {
                headerColors.put("st_bar", Color.parseColor("#F1F2F5"));
                headerColors.put("bg_header", Color.parseColor("#F1F2F5"));
                headerColors.put("text_header", Color.parseColor("#343434"));
                headerColors.put("line", Color.parseColor("#D0D0D0"));
            }
        }
        return headerColors;
    }
    public String generateRandomGradient() {
        // Random object to generate random values
        Random random = new Random();

        // nextInt(n) returns 0 to n-1, so the angle is 0 to 359 and each offset adds 0 to n-1 to
        // its base.
        int angle = random.nextInt(360); // Angle between 0 and 359 degrees
        int atX = 45 + random.nextInt(11); // X position between 45% and 55%
        int atY = 45 + random.nextInt(11); // Y position between 45% and 55%
        int stop1 = 10 + random.nextInt(26); // First stop: 10 ~ 35 degrees
        // stop1 is at most 35 and stop2 at least 100, so the stops never cross and the colour
        // order stays color1, color2, color1.
        int stop2 = 100 + random.nextInt(56); // Second stop: 100 ~ 155 degrees

        // Generate two random pastel colors
        String color1 = randomPastelColor();
        // Each call to randomPastelColor creates its own Random, and the two picks are
        // independent.
        String color2 = randomPastelColor();

        // Ensure the two colors are not the same
        while (color1.equals(color2)) {
            color2 = randomPastelColor();
        }

        // Build the conic-gradient string
        return String.format("conic-gradient(from %ddeg at %d%% %d%%, %s %ddeg, %s %ddeg, %s 360deg)",
                angle, atX, atY, color1, stop1, color2, stop2, color1);
    }

    // Helper method to generate a random pastel color
    private String randomPastelColor() {
        // A fresh Random per call, seeded by the runtime; picks across calls are independent of
        // the caller's Random.
        Random random = new Random();

        // Six rows of eight entries, 48 strings, each a six-digit hex colour with leading '#',
        // ready for CSS.
        String[] pastelColors = {
                "#EEEDFF", "#F4FAF1", "#FFE5E5", "#E5F7FF", "#FFF5E1", "#E1F5FF", "#FFE5F5", "#F5FFE5",
                "#E8E0FF", "#E5F9E5", "#F0E5FF", "#F0FFF0", "#FFE0F0", "#E0F0FF", "#FFF0F5", "#F0F8FF", // 라벤더, 밝은 녹색, 파스텔 핑크 등
                "#FFFACD", "#E0FFFF", "#FFF8DC", "#F0FFFF", "#FFE5F0", "#E5FFF0", "#FFF0FA", "#F0FFFA", // 레몬 색조, 연청색 등
                "#FFEEE5", "#EEE5FF", "#FFE8E0", "#E8E0FF", "#FFF5F0", "#F0F5FF", "#FFE5D9", "#D9FFE5", // 파스텔 톤
                "#FFEEE8", "#E8FFEE", "#FFF0E8", "#E8FFF0", "#FFFEE0", "#E0EEFF", "#FFFCE5", "#E5F8FF", // 미세한 파스텔
                "#FFFAE8", "#E8F5FF", "#FFE8F0", "#E8F0FF", "#FFF0F8", "#FFE0E8", "#E0F8FF", "#FFEFD5"  // 피치, 부드러운 핑크 등
        };

        // Pick a random color from the array
        return pastelColors[random.nextInt(pastelColors.length)];
    }

    /**
     * Maps a list position to a colour-set code: 0 default, 1 mono, 2 black, 3 night; any other
     * index gives the default set.
     */
    public int get_iColorSet_forIndex(int index) {
        switch (index) {
            case 0: return ColorSet.kCS_DEFAULT;
            case 1: return ColorSet.kCS_MONO;
            case 2: return ColorSet.kCS_BLACK;
            case 3: return ColorSet.kCS_NIGHT;
        }
        return ColorSet.kCS_DEFAULT;
    }
    /**
     * Inverse of get_iColorSet_forIndex: for positions 0 to 3 the two calls round-trip, and
     * unknown codes, including the sentinel 99, map to position 0.
     */
    public int get_iIndex_forColorSet(int colorSet) {
        switch (colorSet) {
            case ColorSet.kCS_DEFAULT: return 0;
            case ColorSet.kCS_MONO: return 1;
            case ColorSet.kCS_BLACK: return 2;
            case ColorSet.kCS_NIGHT: return 3;
        }
        return 0;
    }
}
