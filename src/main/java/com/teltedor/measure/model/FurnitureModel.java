/*
 * Describes one piece of furniture placed in a design, and builds new pieces from a fixed
 * catalogue keyed by integer type codes. A static SparseArray maps each type to a comma-separated
 * entry. createModleByType gives a model a fresh id, the entry's label, and its length, width,
 * height and off-ground height. The static getters read the same entries for icon file names and
 * for sizes divided by ten. Instances are identified by no, which equals, hashCode and
 * findModelByNo all match on; the transient fields hold per-edit state such as corner points and
 * nearby lines.
 */
package com.teltedor.measure.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 家具
 */
public class FurnitureModel {
    /**
     * Map key of the entry read by getJiantouSize; unlike the other type constants it is public.
     */
    public static final int jiantou = 9999999;
    //床
    private static final int ertongchuang = 10006;
    private static final int danrenchuang = 10007;
    private static final int shuangrenchuang = 10008;

    /**
     * Each constant below equals the key of the map entry whose first field carries the same name,
     * for example chaji is 10012.
     */
    private static final int bayi = 10014;
    private static final int bianji = 10011;
    private static final int bingxiang = 10109;
    private static final int bingxiang_shuangkaimen = 10301;
    private static final int canbiangui = 10104;
    private static final int canzhuozuhe = 10101;
    private static final int chaji = 10012;
    private static final int changzhuo = 10102;
    private static final int chuangtougui = 10010;
    private static final int danrenshafa = 10001;
    private static final int dianshi = 10015;
    private static final int dianshigui = 10016;
    private static final int diaogui = 10105;
    private static final int dougui = 10017;
    private static final int fangzhuo = 10116;
    private static final int hengxingchugui = 10108;
    private static final int huasa = 10111;
    private static final int kongtiaoguashi = 10201;
    private static final int kongtiaolishi = 10202;
    private static final int linyushi = 10115;
    private static final int lxingchugui = 10107;
    private static final int matong = 10112;
    private static final int nuanqipian = 10204;
    private static final int peidianxiang = 10203;
    private static final int pingfeng = 10019;
    private static final int ranqizao = 10117;
    private static final int sanrenshafa = 10003;
    private static final int shuangrenshafa = 10002;
    private static final int shujia = 10205;
    private static final int shuzhuangtai = 10018;
    private static final int shuzhuo = 10013;
    private static final int uxingchugui = 10106;
    private static final int xiegui = 10206;
    private static final int xishuchi = 10113;
    private static final int xiyiji = 10110;
    private static final int yigui = 10009;
    private static final int yuanzhuo = 10103;
    private static final int yugang = 10114;
    private static final int zhuanjiaoshafa_left = 10004;
    private static final int zhuanjiaoshafa_right = 10005;
    private static final int zhuanjiaoshuzhuo = 10020;

    /**
     * Catalogue of type code to eight comma-separated fields: name, label, then six numbers.
     * setModleAttrs copies fields 2 to 5 into length, width, height and offGroundHeight.
     * getModelSize and getSvgAndRealSize divide fields 2 and 3 by ten, and fields 6 and 7 are
     * returned unscaled by getSvgAndRealSize and getJiantouSize.
     */
    private static final SparseArray<String> mModelMap = new SparseArray<>();

    static {
        //沙发
        mModelMap.put(10001, "danrenshafa,单人沙发,830,700,700,0,57,48");
        mModelMap.put(10002, "shuangrenshafa,双人沙发,1280,700,700,0,68,37");
        mModelMap.put(10003, "sanrenshafa,三人沙发,1770,700,700,0,86,34");
        mModelMap.put(10004, "zhuanjiaoshafa_left,转角沙发(左),1928,1500,900,0,63,49");
        mModelMap.put(10005, "zhuanjiaoshafa_right,转角沙发(右),1928,1500,900,0,63,49");
        //床
        mModelMap.put(ertongchuang, "ertongchuang,儿童床,1800,1200,1800,0,64,50");
        mModelMap.put(danrenchuang, "danrenchuang,单人床,2000,1200,600,0,66,43");
        mModelMap.put(shuangrenchuang, "shuangrenchuang,双人床,2300,1800,600,0,62,48");

        mModelMap.put(10009, "yigui,衣柜,880,600,2200,0,72,49");

        mModelMap.put(10010, "chuangtougui,床头柜,450,450,600,0,30,30");
        mModelMap.put(10011, "bianji,边几,450,450,700,0,36,36");
        mModelMap.put(10012, "chaji,茶几,1200,600,380,0,80,40");
        mModelMap.put(10013, "shuzhuo,书桌,1200,600,750,0,76,36");
        mModelMap.put(10014, "bayi,吧椅,400,400,650,0,48,46");
        // Field 5 is non-zero here, so a model created from this entry gets offGroundHeight 1000.
        mModelMap.put(10015, "dianshi,电视,1300,40,740,1000,130,4");
        mModelMap.put(10016, "dianshigui,电视柜,2000,450,550,0,83,19");
        mModelMap.put(10017, "dougui,斗柜,715,550,700,0,39,30");
        mModelMap.put(10018, "shuzhuangtai,梳妆台,800,500,1800,0,80,50");
        mModelMap.put(10019, "pingfeng,屏风,2500,90,2500,0,250,9");
        mModelMap.put(10020, "zhuanjiaoshuzhuo,转角书桌,1200,1200,750,0,120,120");

        //餐厅
        mModelMap.put(10101, "canzhuozuhe,餐桌组合,1750,1750,850,0,58,58");
        mModelMap.put(10102, "changzhuo,长桌,1510,850,750,0,64,36");
        mModelMap.put(10103, "yuanzhuo,圆桌,900,900,750,0,56,56");
        mModelMap.put(10104, "canbiangui,餐边桌,1320,450,1000,0,88,30");
        mModelMap.put(10105, "diaogui,吊柜,500,400,900,1500,56,46");

        //厨房
        mModelMap.put(10106, "uxingchugui,U型橱柜,2300,1300,800,0,70,54");
        mModelMap.put(10107, "lxingchugui,L型橱柜,1800,1300,800,0,82,60");
        mModelMap.put(10108, "hengxingchugui,横型橱柜,3000,600,800,0,68,32");
        mModelMap.put(10109, "bingxiang,冰箱,680,700,1700,0,38,36");
        mModelMap.put(10110, "xiyiji,洗衣机,650,650,1100,0,38,36");

        mModelMap.put(10111, "huasa,花洒,550,200,1200,1000,55,20");
        mModelMap.put(10112, "matong,马桶,750,500,900,0,48,32");
        mModelMap.put(10113, "xishuchi,洗漱池,800,500,800,0,70,36");
        mModelMap.put(10114, "yugang,浴缸,1700,900,500,0,78,42");
        mModelMap.put(10115, "linyushi,淋浴室,1300,900,2100,0,60,40");
        mModelMap.put(10116, "fangzhuo,方桌,1200,1200,850,0,58,58");
        mModelMap.put(10117, "ranqizao,燃气灶,1050,600,1300,0,105,60");

        //其他
        mModelMap.put(10201, "kongtiaoguashi,挂式空调,900,300,200,2200,79,36");
        mModelMap.put(10202, "kongtiaolishi,立式空调,600,300,1700,0,60,30");
        mModelMap.put(10203, "peidianxiang,配电箱,110,80,600,0,42,32");
        mModelMap.put(10204, "nuanqipian,暖气片,1400,60,1000,200,140,6");
        mModelMap.put(10205, "shujia,书架,2000,450,2100,0,60,14");
        mModelMap.put(10206, "xiegui,鞋柜,750,300,600,0,50,20");

        //双开门冰箱
        mModelMap.put(10301, "bingxiang_shuangkaimen,双开门冰箱,900,700,1800,0,90,70");
        //箭头
        mModelMap.put(jiantou, "jiantou,箭头,360,120,0,0,36,12");
    }


    /**
     * Identity key: createModleByType fills it with IdGenerator.randomUuid(), and equals, hashCode
     * and findModelByNo match on it.
     */
    public String no;

    public int type;
    public String name;
    public float rotate;
    public float scale;
    public transient float oldScaleWidth;
    public transient float oldScaleLength;
    /**
     * Starts non-null, so a freshly created model already has a centre object to write into.
     */
    public PointF centerPoint = new PointF();
    public float width;
    public float height;
    public float length;
    public float offGroundHeight;
    public float step1;
    public float step2;
    public String stepWallName1;
    public String stepWallName2;
    public String roomNo;
    public boolean isAdsorption;
    public float scaleWidth = 1f;

    public float scaleLength = 1f;

    public boolean mirror;//true表示镜像翻转

    public transient float[] cornerPoints;//四边角点坐标

    public transient PointF oldCenterPoint;//旧的中心点

    public transient List<LineSegment> nearLines;//与模型四边相交最近的端点，作为特征线

    public transient boolean isEdit;


    /**
     * Two models are equal only when their no values match and are non-null and their types match;
     * two distinct models whose no is null are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (this == o) return true;
            if (o instanceof FurnitureModel) {
                FurnitureModel model = (FurnitureModel) o;
                // Equality needs both the same no and the same type.
                return model.no != null && model.no.equals(this.no) && model.type == this.type;
            }
        }
        return false;
    }

    /**
     * Hashes no alone, which stays consistent with equals because equal models share the same no;
     * a null no hashes to 0.
     */
    @Override
    public int hashCode() {
        return no == null ? 0 : no.hashCode();
    }

    /**
     * Linear search returning the first model in list order whose no equals the given one, or null
     * when the list is null or nothing matches.
     */
    public static FurnitureModel findModelByNo(String no, ArrayList<FurnitureModel> designModels) {
        if (designModels == null) {
            return null;
        }
        for (FurnitureModel model : designModels) {
            if (model.no.equals(no)) {
                return model;
            }
        }

        return null;
    }

    /**
     * 生成一个模型
     */
    public static FurnitureModel createModleByType(int type) {
        // Fields are filled in order: a fresh no, the type, the label from getModelName,
        // isAdsorption, then sizes from setModleAttrs. An unknown type yields an empty name and
        // zero sizes.
        FurnitureModel model = new FurnitureModel();
        model.no = IdGenerator.randomUuid();
        model.type = type;
        model.name = getModelName(type);
        model.isAdsorption = getModelAdsorption(type);
        setModleAttrs(model, type);
        return model;
    }

    /**
     * Sizes stay at their default zero when the type has no entry or the entry does not split into
     * exactly eight fields. For 10012 the entry gives length 1200, width 600, height 380 and
     * offGroundHeight 0.
     */
    private static void setModleAttrs(FurnitureModel model, int type) {
        String modleInfo = mModelMap.get(type);
        if (!TextUtils.isEmpty(modleInfo)) {
            String[] modleArr = modleInfo.split(",");
            if (modleArr == null || modleArr.length != 8) {
            } else {
                model.length = Float.parseFloat(modleArr[2]);
                model.width = Float.parseFloat(modleArr[3]);
                model.height = Float.parseFloat(modleArr[4]);
                model.offGroundHeight = Float.parseFloat(modleArr[5]);
            }
        }
    }

    @Override
    public String toString() {
        return "FurnitureModel{" +
                "no='" + no + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", rotate=" + rotate +
                ", scale=" + scale +
                ", centerPoint=" + centerPoint +
                ", width=" + width +
                ", height=" + height +
                ", length=" + length +
                ", offGroundHeight=" + offGroundHeight +
                ", step1=" + step1 +
                ", step2=" + step2 +
                ", stepWallName1=" + stepWallName1 +
                ", stepWallName2=" + stepWallName2 +
                ", roomNo='" + roomNo + '\'' +
                ", isAdsorption=" + isAdsorption +
                ", scaleWidth=" + scaleWidth +
                ", scaleLength=" + scaleLength +
                '}';
    }

    /**
     * Returns the second field of the type's entry; an unknown type is logged and yields an empty
     * string.
     */
    public static String getModelName(int type) {
        String modleStr = mModelMap.get(type);
        if (TextUtils.isEmpty(modleStr)) {
            Logger.d("FurnitureModel", "getModelName by type: " + type + " not found !!!");
            return "";
        }
        String[] itemArr = modleStr.split(",");
        return itemArr[1];

    }

    /**
     * Ignores type: every model is created with isAdsorption true.
     */
    public static boolean getModelAdsorption(int type) {
        return true;
    }


    /**
     * Builds the icon file name from the first field, so 10001 gives ic_model_danrenshafa.xml; an
     * unknown type is logged and yields an empty string.
     */
    public static String getModelSvgName(int type) {
        String modelStr = mModelMap.get(type);
        if (TextUtils.isEmpty(modelStr)) {
            Logger.d("FurnitureModel", "getModelName by type: " + type + " not found !!!");
            return "";
        }
        String[] itemArr = modelStr.split(",");
        return String.format("ic_model_%s.xml", itemArr[0]);
    }


    /**
     * Returns length and width (fields 2 and 3) divided by ten, so 10001 with 830 and 700 gives
     * {83, 70}; an unknown type gives {0, 0}.
     */
    public static float[] getModelSize(int type) {
        String infoStr = mModelMap.get(type);
        if (TextUtils.isEmpty(infoStr)) {
            Logger.d("FurnitureModel", "getModelName by type: " + type + " not found !!!");
            return new float[2];
        }
        String[] infoArr = infoStr.split(",");
        return new float[]{Float.parseFloat(infoArr[2]) / 10, Float.parseFloat(infoArr[3]) / 10};
    }


    /**
     * Returns {field 6, field 7, field 2 / 10, field 3 / 10}, so 10001 gives {57, 48, 83, 70}. A
     * missing entry, or one without exactly eight fields, leaves all four at 0.
     */
    public static float[] getSvgAndRealSize(int type) {
        float[] sizeArr = new float[4];
        String infoStr = mModelMap.get(type);
        if (!TextUtils.isEmpty(infoStr)) {
            String[] infoArr = infoStr.split(",");
            if (infoArr != null && infoArr.length == 8) {
                sizeArr[0] = Float.parseFloat(infoArr[6]);
                sizeArr[1] = Float.parseFloat(infoArr[7]);
                sizeArr[2] = Float.parseFloat(infoArr[2]) / 10;
                sizeArr[3] = Float.parseFloat(infoArr[3]) / 10;
            }
        }

        return sizeArr;
    }

    /**
     * Reads fields 6 and 7 of the jiantou entry unscaled, giving {36, 12}; there is no empty check
     * because the static block always registers that entry.
     */
    public static float[] getJiantouSize() {
        String infoStr = mModelMap.get(jiantou);
        String[] infoArr = infoStr.split(",");
        return new float[]{Float.parseFloat(infoArr[6]), Float.parseFloat(infoArr[7])};

    }

}
