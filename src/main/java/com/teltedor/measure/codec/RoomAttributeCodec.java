/*
 * Translates room and household attribute labels to integer codes and back. Each parse method
 * matches its input exactly against a fixed set of labels. The matching format method maps the
 * same codes back to the same labels, so formatting a parsed listed label returns that label. Most
 * parse methods return -1 for null or unlisted text, and their format methods turn -1 into an
 * empty string and any other unlisted code into null. Room layout has its own rule: it uses 0 and
 * a fallback label instead of -1.
 */
package com.teltedor.measure.codec;

/**
 * Holds no state, so one instance can be shared and its methods called in any order.
 */
public class RoomAttributeCodec {

    /**
     * parse space type
     */
    public int parseSpaceType(String spaceString) {
        // A switch on a String compares with equals, so matching is exact and case-sensitive. The
        // null guard is needed because switching on a null String throws NullPointerException.
        if (spaceString == null) return -1;
        // Stays -1 when no case matches, so any text other than the three labels gives -1, the
        // same as null.
        int spaceType = -1;
        switch (spaceString) {
            case "书房": spaceType = 0; break;
            case "储物间": spaceType = 1; break;
            case "衣帽间": spaceType = 2; break;
        }
        return spaceType;
    }

    /**
     * parse home usage
     */
    public int parseHomeUsage(String homeUsageString) {
        if (homeUsageString == null) return -1;
        int homeUsage = -1;
        switch (homeUsageString) {
            case "经常在家": homeUsage = 0; break;
            case "经常在外": homeUsage = 1; break;
            case "经常在家请客": homeUsage = 2; break;
        }
        return homeUsage;
    }

    /**
     * parse level
     */
    public int parseLevel(String levelString) {
        if (levelString == null) return -1;
        int level = -1;
        switch (levelString) {
            // Only the digit strings "1" to "6" are accepted; "0", "7" or " 1" with a leading
            // space all give -1.
            case "1": level = 1; break;
            case "2": level = 2; break;
            case "3": level = 3; break;
            case "4": level = 4; break;
            case "5": level = 5; break;
            case "6": level = 6; break;
        }
        return level;
    }

    /**
     * parse occupation
     */
    public int parseOccupation(String occupationString) {
        if (occupationString == null) return -1;
        int occupation = -1;
        switch (occupationString) {
            case "公司职员": occupation = 0; break;
            case "教师": occupation = 1; break;
            case "医生": occupation = 2; break;
            case "艺术家": occupation = 3; break;
            case "运动员": occupation = 4; break;
            case "企业家": occupation = 5; break;
            // Occupation, decor style and living purpose each end with the same catch-all label.
            // It maps to the top code of its own list (6, 10 and 4), so the same text gives a
            // different code depending on the method.
            case "其它": occupation = 6; break;
        }
        return occupation;
    }

    /**
     * parse decor style
     */
    public int parseDecorStyle(String decorStyleString) {
        if (decorStyleString == null) return -1;
        int decorStyle = -1;
        switch (decorStyleString) {
            case "现代简约": decorStyle = 0; break;
            case "田园风格": decorStyle = 1; break;
            case "新中式": decorStyle = 2; break;
            case "欧式古典": decorStyle = 3; break;
            case "地中海": decorStyle = 4; break;
            case "东南亚": decorStyle = 5; break;
            case "美式乡村": decorStyle = 6; break;
            case "日式": decorStyle = 7; break;
            case "中式古典": decorStyle = 8; break;
            case "混搭": decorStyle = 9; break;
            case "其它": decorStyle = 10; break;
        }
        return decorStyle;
    }

    /**
     * parse living purpose
     */
    public int parseLivingPurpose(String livingPurposeString) {
        if (livingPurposeString == null) return -1;
        int livingPurpose = -1;
        switch (livingPurposeString) {
            case "自住": livingPurpose = 0; break;
            case "过渡": livingPurpose = 1; break;
            case "婚房": livingPurpose = 2; break;
            case "养老": livingPurpose = 3; break;
            case "其它": livingPurpose = 4; break;
        }
        return livingPurpose;
    }

    /**
     * parse renovation type
     */
    public int parseRenovationType(String renovationString) {
        if (renovationString == null) return -1;
        int renovationType = -1;
        switch (renovationString) {
            case "毛坯房": renovationType = 0; break;
            case "改造房": renovationType = 1; break;
            case "精装修": renovationType = 2; break;
        }
        return renovationType;
    }

    /**
     * parse house layout
     */
    public int parseHouseLayout(String houseLayoutString) {
        if (houseLayoutString == null) return -1;
        int houseLayout = -1;
        switch (houseLayoutString) {
            case "平层": houseLayout = 0; break;
            case "错层": houseLayout = 1; break;
            case "跃层": houseLayout = 2; break;
            case "花园洋房": houseLayout = 3; break;
        }
        return houseLayout;
    }

    /**
     * parse room layout, unknown names give 0
     */
    public int parseRoomLayout(String roomLayoutString) {
        // Starts at 0 rather than -1, so unlisted text gives 0, which formatRoomLayout turns into
        // its fallback label.
        int roomLayout = 0;
        // There is no null guard here: a null argument makes this switch throw
        // NullPointerException, so callers must pass non-null text.
        switch (roomLayoutString) {
            case "一室一厅": roomLayout = 1; break;
            case "两室一厅": roomLayout = 2; break;
            case "两室两厅": roomLayout = 3; break;
            case "三室一厅": roomLayout = 4; break;
            case "三室两厅": roomLayout = 5; break;
            case "四室两厅": roomLayout = 6; break;
            case "五室两厅": roomLayout = 7; break;
            // Codes do not follow case order: "复式" is 9 and "LOFT" is 8. formatRoomLayout uses the
            // same pairs, so both round-trip.
            case "复式": roomLayout = 9; break;
            case "LOFT": roomLayout = 8; break;
        }
        return roomLayout;
    }

    /**
     * format house layout, ex. 平层
     */
    public String formatHouseLayout(int houseLayoutCode) {
        // This initial value is never returned as is, since every path either assigns in a case or
        // returns null from default.
        String value = "";
        switch (houseLayoutCode) {
            case 0: value = "平层"; break;
            case 1: value = "错层"; break;
            case 2: value = "跃层"; break;
            case 3: value = "花园洋房"; break;
            // -1 formats as an empty string and any other unlisted code as null, so callers can
            // tell an unset value from an out-of-range one; for example, 4 returns null.
            case -1: value = ""; break;
            default: return null;
        }
        return value;
    }

    /**
     * format renovation type, ex. 精装修
     */
    public String formatRenovationType(int renovationTypeCode) {
        String value = "";
        switch (renovationTypeCode) {
            case 0: value = "毛坯房"; break;
            case 1: value = "改造房"; break;
            case 2: value = "精装修"; break;
            case -1: value = ""; break;
            default: return null;
        }
        return value;
    }

    /**
     * format space type, ex. 书房
     */
    public String formatSpaceType(int spaceTypeCode) {
        String value = "";
        switch (spaceTypeCode) {
            case 0: value = "书房"; break;
            case 1: value = "储物间"; break;
            case 2: value = "衣帽间"; break;
            case -1: value = ""; break;
            default: return null;
        }
        return value;
    }

    /**
     * format home usage, ex. 经常在家
     */
    public String formatHomeUsage(int homeUsageCode) {
        String value = "";
        switch (homeUsageCode) {
            case 0: value = "经常在家"; break;
            case 1: value = "经常在外"; break;
            case 2: value = "经常在家请客"; break;
            case -1: value = ""; break;
            default: return null;
        }
        return value;
    }

    /**
     * format level, ex. 1
     */
    public String formatLevel(int levelCode) {
        String value = "";
        switch (levelCode) {
            // Accepts 0 although parseLevel never produces it, so this method covers 0 to 6 while
            // parseLevel yields only 1 to 6 or -1.
            case 0: value = "0"; break;
            case 1: value = "1"; break;
            case 2: value = "2"; break;
            case 3: value = "3"; break;
            case 4: value = "4"; break;
            case 5: value = "5"; break;
            case 6: value = "6"; break;
            case -1: value = ""; break;
            default: return null;
        }
        return value;
    }

    /**
     * format occupation, ex. 公司职员
     */
    public String formatOccupation(int occupationCode) {
        String value = "";
        switch (occupationCode) {
            case 0: value = "公司职员"; break;
            case 1: value = "教师"; break;
            case 2: value = "医生"; break;
            case 3: value = "艺术家"; break;
            case 4: value = "运动员"; break;
            case 5: value = "企业家"; break;
            case 6: value = "其它"; break;
            case -1: value = ""; break;
            default: return null;
        }
        return value;
    }

    /**
     * format decor style, ex. 现代简约
     */
    public String formatDecorStyle(int decorStyleCode) {
        String value = "";
        switch (decorStyleCode) {
            case 0: value = "现代简约"; break;
            case 1: value = "田园风格"; break;
            case 2: value = "新中式"; break;
            case 3: value = "欧式古典"; break;
            case 4: value = "地中海"; break;
            case 5: value = "东南亚"; break;
            case 6: value = "美式乡村"; break;
            case 7: value = "日式"; break;
            case 8: value = "中式古典"; break;
            case 9: value = "混搭"; break;
            case 10: value = "其它"; break;
            case -1: value = ""; break;
            default: return null;
        }
        return value;
    }

    /**
     * format living purpose, ex. 自住
     */
    public String formatLivingPurpose(int livingPurposeCode) {
        String value = "";
        switch (livingPurposeCode) {
            case 0: value = "自住"; break;
            case 1: value = "过渡"; break;
            case 2: value = "婚房"; break;
            case 3: value = "养老"; break;
            case 4: value = "其它"; break;
            case -1: value = ""; break;
            default: return null;
        }
        return value;
    }

    /**
     * format room layout, ex. 两室一厅; unknown codes give 其他
     */
    public String formatRoomLayout(int layoutCode) {
        // There is no default branch, so this fallback label stays for every unlisted code,
        // including -1. The method therefore never returns null or an empty string.
        String value = "其他";
        switch (layoutCode) {
            case 0: value = "其他"; break;
            case 1: value = "一室一厅"; break;
            case 2: value = "两室一厅"; break;
            case 3: value = "两室两厅"; break;
            case 4: value = "三室一厅"; break;
            case 5: value = "三室两厅"; break;
            case 6: value = "四室两厅"; break;
            case 7: value = "五室两厅"; break;
            case 8: value = "LOFT"; break;
            case 9: value = "复式"; break;
        }
        return value;
    }
}
