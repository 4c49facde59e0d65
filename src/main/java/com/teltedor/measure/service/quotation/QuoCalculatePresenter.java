/*
 * Computes quantities for quotation service items from a drawn floor plan and writes each result
 * into the item's count. calculateServiceCount first fills shared measurement fields (floor and
 * top area, bottomLength, wall area, opening area and width, total area of all rooms) from the
 * RoomModel and DrawModel. It then picks a formula for each item by its type string, mostly by
 * reflectively calling a public get method named after that type, and finally resets the per-room
 * fields. Most get formulas read those fields, so they give meaningful results only during that
 * call. getDefaultItems picks a room's default items from service suits and sets their starting
 * counts, while calculateCustomServiceCount fills counts from a plan's precomputed area list.
 */
package com.teltedor.measure.service.quotation;

import android.text.TextUtils;

import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.model.quotation.QuoDataModel;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.model.quotation.ServicesuitResp;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 报价的计算逻辑
 */
public class QuoCalculatePresenter {

    /**
     * Type strings recognised by calculateServiceCount; each maps to the get method with the same
     * suffix, for example "地面F1" to getBottomF1.
     */
    private final static String TYPE_BOTTOM_F1 = "地面F1";
    private final static String TYPE_BOTTOM_F2 = "地面F2";
    private final static String TYPE_BOTTOM_F3 = "地面F3";
    private final static String TYPE_TOP_F1 = "顶面F1";
    private final static String TYPE_WALL_F1 = "墙面F1";
    private final static String TYPE_WALL_TOP_F1 = "墙顶面F1";
    private final static String TYPE_OTHER_F1 = "其它F1";
    private final static String TYPE_OTHER_F2 = "其它F2";

    /**
     * Set by calculateFloorArea; like the other per-room fields below, it is zeroed by clearData
     * at the end of each calculateServiceCount.
     */
    private float bottomArea;//地面面积
    private float topArea;//顶面面积
    private float bottomLength;//地面周长
    private float wallArea;//墙面面积
    private float openingArea;//窗户和门洞的面积    实时墙的数据
    /**
     * Output of getOpenAreaAndWidth for the last wall it processed, in square metres;
     * calculateDoorArea adds it into doorArea.
     */
    float openArea;
    private float doorArea, doorWidth;//门的面积  门的宽度   实时墙的数据
    /**
     * Output of getOpenAreaAndWidth in metres: the total width of that wall's openings whose
     * offGroundHeight is 0.
     */
    float openWidth;

    //户型房间计算特辑，-1表示尚未统计
    private float mWCCount = -1, mCFCount = -1;
    /**
     * Sum of all room areas rounded to two decimals, set by calcuRoomsArea; clearData does not
     * reset it, and calcuRoomsArea leaves it unchanged when the drawing has no rooms, so it can
     * carry over from an earlier call.
     */
    private float roomsAreas;


    public QuoCalculatePresenter() {
    }

    ///////////////////修改数据的接口/////////////////////////////////
    public void calculateServiceCount(String roomType_, ArrayList<ServiceModel> serviceModels_, RoomModel roomModel_, DrawModel drawModel_) {
        // A missing room type, item list or drawing leaves every count untouched; roomType_ is
        // only checked here and not used by the formulas.
        if (TextUtils.isEmpty(roomType_) || serviceModels_ == null || drawModel_ == null) {
            return;
        }
        // With a null roomModel_ the per-room fields keep their zeroed values, so room-based
        // formulas yield 0 or only their constant terms, while drawing-wide ones such as the TN
        // getters still work.
        if (roomModel_ != null) {//只有传入房间对象时才计算面积、长度
            calculateFloorArea(roomModel_, drawModel_);
            calculateTopArea(roomModel_, drawModel_);
            calculateBottomLength(roomModel_, drawModel_);
            calculateWallArea(roomModel_, drawModel_);
            // calculateDoorArea adds onto doorArea and doorWidth instead of assigning them, so it
            // relies on them being zero here; clearData at the end ensures that for the next call.
            calculateDoorArea(roomModel_, drawModel_);
        }
        // Runs even without a room, so getTN1, getTN2 and the "其它" defaults in initData see the
        // area of the whole plan.
        calcuRoomsArea(drawModel_);
        // Known type strings go to their fixed get method and "其它" is always 0; any other type is
        // tried directly as a method suffix, e.g. type "Q1" calls getQ1.
        for (int i = 0; i < serviceModels_.size(); i++) {
            ServiceModel model = serviceModels_.get(i);
            float count;
            if (TYPE_BOTTOM_F1.equals(model.type)) {
                count = invokeMethod("BottomF1", roomModel_, drawModel_);
            } else if (TYPE_BOTTOM_F2.equals(model.type)) {
                count = invokeMethod("BottomF2", roomModel_, drawModel_);
            } else if (TYPE_BOTTOM_F3.equals(model.type)) {
                count = invokeMethod("BottomF3", roomModel_, drawModel_);
            } else if (TYPE_TOP_F1.equals(model.type)) {
                count = invokeMethod("TopF1", roomModel_, drawModel_);
            } else if (TYPE_WALL_F1.equals(model.type)) {
                count = invokeMethod("WallF1", roomModel_, drawModel_);
            } else if (TYPE_WALL_TOP_F1.equals(model.type)) {
                count = invokeMethod("WallTopF1", roomModel_, drawModel_);
            } else if (TYPE_OTHER_F1.equals(model.type)) {
                count = invokeMethod("OtherF1", roomModel_, drawModel_);
            } else if (TYPE_OTHER_F2.equals(model.type)) {
                count = invokeMethod("OtherF2", roomModel_, drawModel_);
            } else if ("其它".equals(model.type)) {
                count = 0;
            } else {
                count = invokeMethod(model.type, roomModel_, drawModel_);
                // invokeMethod returns -1 only when no such method exists; the fallback then uses
                // the item's unit and type, e.g. unit "平米" with type "墙面" yields wallArea. A
                // formula that throws gives 0 and is not retried.
                if (count == -1) {//没有对应的计算方法时按单位和类型计算
                    count = calculateOtherTypeServiceCount(count, model, roomModel_, drawModel_);
                }
            }
            model.count = count;
        }
        // Zeroes the per-room measurements and marks the kitchen and bathroom counts as not yet
        // counted, so the next call recomputes them from its own data.
        clearData();
    }

    private void clearData() {
        wallArea = bottomArea = topArea = openingArea = bottomLength = doorArea = doorWidth = 0;
        mWCCount = mCFCount = -1;
    }

    /**
     * Formulas chosen by service name: fixed names map to wall area less half the opening area,
     * the same plus top area, floor area or bottomLength; other names fall back to
     * calculateOtherTypeServiceCount.
     */
    private void calculateRoomType1ServiceCount(String roomType, ArrayList<ServiceModel> serviceModels, RoomModel roomModel, DrawModel drawModel) {
        calculateFloorArea(roomModel, drawModel);
        calculateTopArea(roomModel, drawModel);
        calculateBottomLength(roomModel, drawModel);
        calculateWallArea(roomModel, drawModel);
        calculateDoorArea(roomModel, drawModel);
        calcuRoomsArea(drawModel);
        for (ServiceModel m : serviceModels) {
            float count = 0;
            if ("涂刷界面剂".equals(m.name)) {
                count = wallArea - doorArea / 2;
            } else if ("墙顶面批挂腻子".equals(m.name)) {
                count = wallArea - doorArea / 2 + topArea;
            } else if ("墙顶面刷漆人工费".equals(m.name)) {
                count = wallArea - doorArea / 2 + topArea;
            } else if ("地面找平层（厚度≦30mm）".equals(m.name)) {
                count = bottomArea;
            } else if ("安装石膏线（60mm-100mm素线）".equals(m.name)) {
                count = bottomLength;
            } else {
                count = calculateOtherTypeServiceCount(count, m, roomModel, drawModel);
            }
            m.count = count;
        }
    }

    /**
     * Name-based formulas where the waterproofing item depends on roomType: a type containing "厨"
     * uses a 0.3 m wall band, one containing "卫" a 1.8 m band, and any other type leaves 0.
     */
    private void calculateRoomType2ServiceCount(String roomType, ArrayList<ServiceModel> serviceModels_, RoomModel roomModel_, DrawModel drawModel_) {
        calculateFloorArea(roomModel_, drawModel_);
        calculateTopArea(roomModel_, drawModel_);
        calculateBottomLength(roomModel_, drawModel_);
        calculateWallArea(roomModel_, drawModel_);
        calculateDoorArea(roomModel_, drawModel_);
        for (ServiceModel m : serviceModels_) {
            float count = 0;
            if ("厨卫粉砌管道（周长≦100cm)".equals(m.name)) {
                ArrayList<WallModel> walls = roomModel_.realityWalls;
                if (walls != null && walls.size() > 0) {
                    // Wall height in metres from the first wall, with the configured default when
                    // the room has no walls; the same rule as getOtherF1.
                    count = walls.get(0).height / 1000f;
                } else {
                    count = AppConfig.DEFAULT_WALL_HEIGHT / 1000f;
                }
            } else if ("墙地面防水处理".equals(m.name)) {
                if (roomType != null && roomType.contains("厨")) {
                    float doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 0.3);
                    // Example: bottomLength 10 m and 0.27 m² of openings below 0.3 m give 3 − 0.27
                    // = 2.73 m², which is added to the floor area.
                    float column1 = bottomLength * 0.30f - doorArea;
                    count = bottomArea + column1;
                } else if (roomType != null && roomType.contains("卫")) {
                    float doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 1.8);
                    float column3 = bottomLength * 1.8f - doorArea;
                    count = bottomArea + column3;
                }
            } else if ("安装大理石过门石".equals(m.name)) {
                count = 1;
            } else if ("铺地砖（300mm×300mm≦规格≤800mm×800mm）".equals(m.name)) {
                count = bottomArea;
            } else if ("贴墙砖（窄边≥300mm）".equals(m.name)) {
                count = wallArea - doorArea / 2;
            } else {
                count = calculateOtherTypeServiceCount(count, m, roomModel_, drawModel_);
            }
            m.count = count;
        }
    }

    /**
     * Another name-based set; the skirting item uses bottomLength less doorWidth, the summed width
     * of floor-level openings.
     */
    private void calculateRoomType3ServiceCount(String roomType, ArrayList<ServiceModel> serviceModels_, RoomModel roomModel_, DrawModel drawModel_) {
        calculateFloorArea(roomModel_, drawModel_);
        calculateTopArea(roomModel_, drawModel_);
        calculateBottomLength(roomModel_, drawModel_);
        calculateWallArea(roomModel_, drawModel_);
        calculateDoorArea(roomModel_, drawModel_);
        for (ServiceModel m : serviceModels_) {
            float count = 0;
            if ("涂刷界面剂".equals(m.name)) {
                count = wallArea - doorArea / 2;
            } else if ("墙顶面批挂腻子".equals(m.name)) {
                count = wallArea - doorArea / 2 + topArea;
            } else if ("墙顶面刷漆人工费".equals(m.name)) {
                count = wallArea - doorArea / 2 + topArea;
            } else if ("铺地砖（300mm×300mm≦规格≤800mm×800mm）".equals(m.name)) {
                count = bottomArea;
            } else if ("瓷砖、大理石踢脚板安装".equals(m.name)) {
                count = bottomLength - doorWidth;//减去门的宽度
            } else if ("安装大理石过门石".equals(m.name)) {
                count = 1;
            } else {
                count = calculateOtherTypeServiceCount(count, m, roomModel_, drawModel_);
            }
            m.count = count;
        }
    }

    /**
     * Only items measured in "平米" get a value, taken from floor, wall or top area according to
     * type; other units or types give 0. The incoming count is ignored, and m.unit must not be
     * null because equals is called on it.
     */
    private float calculateOtherTypeServiceCount(float count, ServiceModel m, RoomModel roomModel_, DrawModel drawModel_) {
        if (m.unit.equals("平米")) {
            if ("地面".equals(m.type)) {
                count = bottomArea;
            } else if ("墙面".equals(m.type)) {
                count = wallArea;
            } else if ("顶面".equals(m.type)) {
                count = topArea;
            } else {
                count = 0;
            }
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * Fills counts from a plan's area_list instead of from the drawing, using the same unit and
     * type rule as calculateOtherTypeServiceCount, e.g. a "平米" item of type "地面" gets
     * area_list[1].
     */
    public void calculateCustomServiceCount(QuoDataModel.QuotationModel modelPlans_, ArrayList<ServiceModel> serviceModels_) {
        if (serviceModels_ == null || modelPlans_ == null) {
            return;
        }
        float[] areaList = modelPlans_.area_list;
        //index=0是顶面 index=1是地面 index=2是墙面
        if (areaList == null || areaList.length < 3) {
            for (ServiceModel m : serviceModels_) {
                m.count = 0;
            }
            return;
        }
        for (ServiceModel m : serviceModels_) {
            float count = 0;
            if (m.unit.equals("平米")) {
                if ("地面".equals(m.type)) {
                    count = areaList[1];
                } else if ("墙面".equals(m.type)) {
                    count = areaList[2];
                } else if ("顶面".equals(m.type)) {
                    count = areaList[0];
                } else {
                    count = 0;
                }
            } else {
                count = 0;
            }
            m.count = count;
        }
    }

    ////////////////////计算面积//////////////////////////////////////
    private void calculateFloorArea(RoomModel roomModel_, DrawModel drawModel_) {
        bottomArea = drawModel_.getRoomArea(roomModel_);
    }

    private void calculateTopArea(RoomModel roomModel_, DrawModel drawModel_) {
        // Top area is taken as the room's floor area from the drawing.
        topArea = drawModel_.getRoomArea(roomModel_);
    }

    private void calculateBottomLength(RoomModel roomModel_, DrawModel drawModel_) {
        bottomLength = drawModel_.getRoomTopLength(roomModel_);
    }

    /**
     * Sums length × height over the room's walls, with arc walls using getArcLength of distance
     * and stretchLength as their length; openings are not subtracted here, the formulas subtract
     * them themselves.
     */
    private void calculateWallArea(RoomModel roomModel_, DrawModel drawModel_) {
        float area = 0;
        if (roomModel_ != null && roomModel_.realityWalls != null && roomModel_.realityWalls.size() > 0) {
            for (WallModel model : roomModel_.realityWalls) {
                if (model.isArcwall == 1) {
                    area += drawModel_.getArcLength(model.distance, model.stretchLength) * model.height;
                } else {
                    area += (model.distance) * model.height;
                }
            }
        }
        // Example: walls 4000 and 3000 long, both 2800 high, give (4000 + 3000) × 2800 =
        // 19,600,000, divided by 1,000,000 is 19.6 m².
        wallArea = area / 1000000;
    }

    /**
     * getOpenAreaAndWidth passes each wall's results back through openArea and openWidth, so those
     * fields must be read right after each call, before the next wall overwrites them.
     */
    private void calculateDoorArea(RoomModel roomModel_, DrawModel drawModel_) {
        if (roomModel_ != null && roomModel_.realityWalls != null && roomModel_.realityWalls.size() > 0) {
            for (WallModel wallModel : roomModel_.realityWalls) {
                getOpenAreaAndWidth(drawModel_, wallModel);
                doorArea += openArea;
                doorWidth += openWidth;
            }
        }
    }

    /**
     * 计算窗的面积与宽度
     */
    private void getOpenAreaAndWidth(DrawModel drawModel_, WallModel model) {
        // Openings listed by wall name are merged with the doors getDoorByWall finds for this
        // wall, skipping any the list already contains.
        ArrayList<OpeningModel> openingModels = drawModel_.getOpeningsWithWallName(model.name);
        ArrayList<OpeningModel> openList = drawModel_.getDoorByWall(model);
        for (OpeningModel doorModel : openList) {
            if (!openingModels.contains(doorModel)) {
                openingModels.add(doorModel);
            }
        }
        openArea = 0;
        openWidth = 0;
        for (int i = 0; i < openingModels.size(); i++) {
            OpeningModel win = openingModels.get(i);
            // Openings with openingType 1004 are left out of both totals.
            if (win.openingType != 1004) {
                openArea += win.height * win.width;
                // Only openings at floor level add width, e.g. a 900 mm door on the floor adds 0.9
                // m, while a raised window adds area only.
                if (win.offGroundHeight == 0) {
                    openWidth += win.width;
                }
            }
        }
        // Example: a 900 × 2100 door gives 1,890,000 / 1,000,000 = 1.89 m² and a width of 900 /
        // 1000 = 0.9 m.
        openArea = openArea / 1000000;
        openWidth = openWidth / 1000;
    }

    /**
     * 计算门的面积
     *
     * @param distance_ 高度（米），只统计该高度以下的部分
     */
    private float calcuSpecialDoorArea(RoomModel roomModel_, DrawModel drawModel_, double distance_) {
        // Sums, over all walls of the room, the part of each opening that lies below distance_
        // metres; openings are gathered as in getOpenAreaAndWidth and type 1004 is skipped.
        float totalArea = 0;
        if (roomModel_ != null && roomModel_.realityWalls != null && roomModel_.realityWalls.size() > 0) {
            for (WallModel wallModel : roomModel_.realityWalls) {
                ArrayList<OpeningModel> openingModels = drawModel_.getOpeningsWithWallName(wallModel.name);
                ArrayList<OpeningModel> openList = drawModel_.getDoorByWall(wallModel);
                for (OpeningModel doorModel : openList) {
                    if (!openingModels.contains(doorModel)) {
                        openingModels.add(doorModel);
                    }
                }
                for (int i = 0; i < openingModels.size(); i++) {
                    OpeningModel openModel = openingModels.get(i);
                    if (openModel.openingType == 1004) {
                        continue;
                    }
                    //离地高度低于指定高度
                    if (openModel.offGroundHeight < distance_ * 1000) {
                        // Openings starting at or above the cutoff add nothing; those ending at or
                        // below it count fully, the rest only up to the cutoff.
                        if (openModel.offGroundHeight + openModel.height <= distance_ * 1000) {//窗户完全满足
                            totalArea = totalArea + openModel.height * openModel.width;
                        } else {//窗户不完全满足
                            // Example with distance_ 1.8: a door 900 wide spanning 0 to 2100 mm
                            // counts (1800 − 0) × 900 = 1,620,000, i.e. 1.62 m² after the final
                            // division.
                            totalArea = (float) (totalArea + (distance_ * 1000
                                    - openModel.offGroundHeight) * openModel.width);
                        }
                    }
                }
            }
        }
        return totalArea / 1000000;
    }
    ///////////////////修改数据的接口/////////////////////////////////

    ////////////////////获取默认专业////////////////////////////////////////

    /**
     * 获取默认专业
     */
    public void getDefaultItems(String roomName_, ArrayList<ServiceModel> quotationsModels_,
                                ArrayList<ServiceModel> serviceModels_, List<ServicesuitResp.ServiceSuit> models_) {
        // Null inputs or an empty room name return before serviceModels_ is changed or initData
        // runs.
        if (quotationsModels_ == null || serviceModels_ == null || models_ == null) {
            return;
        }
        if (TextUtils.isEmpty(roomName_) || models_ == null || quotationsModels_ == null) {
            return;
        }
        for (ServicesuitResp.ServiceSuit m : models_) {
            // A suit applies when its room_type occurs anywhere in the room name; each applying
            // suit clears serviceModels_ first, so the last applying suit decides the list.
            if (roomName_.contains(m.room_type)) {
                String[] ids = m.services;
                StringBuilder sb = new StringBuilder();
                serviceModels_.clear();
                for (int i = 0; i < ids.length; i++) {
                    // Ids are joined with "-", and each model.no is matched as a whole id between
                    // the "-" separators.
                    sb.append(ids[i].toString());
                    sb.append("-");
                }
                for (ServiceModel model : quotationsModels_) {
                    // Example: ids {"12", "3"} build "12-3-", tested as "-12-3-"; model.no 3
                    // matches through "-3-", while 2 and 1 match nothing.
                    if (("-" + sb.toString()).contains("-" + model.no + "-")) {
                        serviceModels_.add(model.copy());
                    }
                    // Stops scanning once as many items as ids have been collected.
                    if (serviceModels_.size() == ids.length) {
                        break;
                    }
                }
            }
        }
        // Runs even when no suit matched, setting counts on whatever serviceModels_ holds.
        initData(roomName_, serviceModels_);
    }

    private void initData(String roomName_, ArrayList<ServiceModel> serviceModels_) {
        // For a room named "其它", floor items in "平米" start with roomsAreas, the value from the
        // most recent calcuRoomsArea run or 0 if none has run; all other items start at 0.
        if ("其它".equals(roomName_)) {
            for (ServiceModel m : serviceModels_) {
                if ("地面".equals(m.type) && "平米".equals(m.unit)) {
                    m.count = roomsAreas;
                } else {
                    m.count = 0;
                }
            }
        } else {
            for (ServiceModel m : serviceModels_) {
                m.count = 0;
            }
        }
    }


    //计算所有房间
    private void calcuRoomsArea(DrawModel mDrawModel_) {
        if (mDrawModel_ != null && mDrawModel_.getRooms().size() > 0) {
            roomsAreas = 0;
            for (RoomModel room : mDrawModel_.getRooms()) {
                float dis = mDrawModel_.getRoomArea(room);
                roomsAreas += dis;
            }
            // Rounds the absolute sum to two decimals; Locale.ROOT keeps '.' as the separator so
            // Float.parseFloat can read it back, e.g. a sum of 20.456 becomes "20.46" and then
            // 20.46f.
            roomsAreas = Float.parseFloat(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ROOT)).format(Math.abs(roomsAreas)));
            return;
        }
    }
    ////////////////////获取默认专业////////////////////////////////////////

    ///////////////////////////////////报价的计算公式///////////////////////////

    public float getTopF1(RoomModel roomModel_, DrawModel drawModel_) {
        // Like the other get formulas, found by invokeMethod from an item's type; it returns
        // bottomLength as set during calculateServiceCount, and 0 when called outside it.
        return bottomLength;
    }

    public float getWallF1(RoomModel roomModel_, DrawModel drawModel_) {
        // Wall area less half of all opening area on the room's walls, in square metres.
        return wallArea - doorArea / 2f;
    }

    public float getWallTopF1(RoomModel roomModel_, DrawModel drawModel_) {
        return wallArea - doorArea / 2f + topArea;
    }

    public float getBottomF1(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null || drawModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 1.8);
        }
        // Floor area plus a 1.8 m wall band along bottomLength, less the openings below 1.8 m;
        // e.g. bottomLength 14, floor 12 m² and 1.62 m² of openings give 25.2 − 1.62 + 12 = 35.58.
        return bottomLength * 1.8f - doorArea + bottomArea;
    }

    public float getBottomF2(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null || drawModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 0.3);
        }
        // Same shape as getBottomF1, with a 0.3 m band and openings clipped at 0.3 m.
        return bottomLength * 0.3f - doorArea + bottomArea;
    }

    public float getBottomF3(RoomModel roomModel_, DrawModel drawModel_) {
        // bottomLength less the width of floor-level openings, in metres.
        return bottomLength - doorWidth;
    }

    //房间的墙高（米），没有墙时取默认墙高
    public float getOtherF1(RoomModel roomModel_, DrawModel drawModel_) {
        // Without a room the configured default wall height is returned, converted to metres.
        if (roomModel_ == null) {
            return AppConfig.DEFAULT_WALL_HEIGHT / 1000f;
        }
        ArrayList<WallModel> walls = roomModel_.realityWalls;
        if (walls != null && walls.size() > 0) {
            return walls.get(0).height / 1000f;
        }
        return AppConfig.DEFAULT_WALL_HEIGHT / 1000f;
    }

    /**
     * 通过反射调用 "get" + typeChildName 的计算方法；没有该方法时返回-1，调用出错时返回0
     */
    public float invokeMethod(String typeChildName, RoomModel room, DrawModel drawModel) {
        String methodName = "get" + typeChildName;
        try {
            // 调用对象的方法：
            Method m = this.getClass().getDeclaredMethod(methodName, RoomModel.class, DrawModel.class);
            return (Float) m.invoke(this, room, drawModel);
        } catch (NoSuchMethodException e) {
            return -1;
        } catch (Throwable e) {
            // Any failure inside the formula, including a null-pointer from missing data, yields
            // 0.
            return 0;
        }
    }

    public float getDS1(RoomModel roomModel_, DrawModel drawModel_) {
        // The DS, T and OtherF2 formulas from here on return constants that do not depend on the
        // drawing, except getT4 and getT7.
        return 0f;
    }

    public float getDS2(RoomModel roomModel_, DrawModel drawModel_) {
        return 1f;
    }

    public float getDS3(RoomModel roomModel_, DrawModel drawModel_) {
        return 2.4f;
    }

    public float getDS4(RoomModel roomModel_, DrawModel drawModel_) {
        return 2.5f;
    }

    public float getDS5(RoomModel roomModel_, DrawModel drawModel_) {
        return 2.6f;
    }

    public float getOtherF2(RoomModel roomModel_, DrawModel drawModel_) {
        return 1;
    }

    public float getT1(RoomModel roomModel_, DrawModel drawModel_) {
        return 1;
    }

    public float getT2(RoomModel roomModel_, DrawModel drawModel_) {
        return 0;
    }

    public float getT3(RoomModel roomModel_, DrawModel drawModel_) {
        return 0;
    }

    public float getT5(RoomModel roomModel_, DrawModel drawModel_) {
        return 0;
    }

    public float getT6(RoomModel roomModel_, DrawModel drawModel_) {
        return 0;
    }

    public float getT7(RoomModel roomModel_, DrawModel drawModel_) {
        // The configured default wall height in metres, whatever the room.
        return AppConfig.DEFAULT_WALL_HEIGHT / 1000f;
    }

    //房间门洞宽度之和（米）
    public float getT4(RoomModel roomModel_, DrawModel drawModel_) {
        float width = 0;
        if (roomModel_ == null) {
            return 0f;
        }
        // Only openings with openingType 1003 on the room's walls count here, unlike doorWidth,
        // which sums floor-level openings of any type except 1004.
        ArrayList<OpeningModel> doors = getRoomDoors(roomModel_, drawModel_);
        if (!doors.isEmpty()) {
            for (OpeningModel m : doors) {
                width += (m.width / 1000f);
            }
        } else {//没有门不计算工程量
            width = 0;
        }
        return width;
    }

    public float getDZ8(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 1.8f);
        }
        // A 1.8 m wall band along bottomLength less the openings below 1.8 m, with no floor area
        // added.
        return bottomLength * 1.8f - doorArea;
    }

    public float getDZ7(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 2.5f);
        }
        // A 2.5 m wall band less only half of the opening area below 2.5 m; getDZ2 computes the
        // same.
        return bottomLength * 2.5f - doorArea / 2f;
    }

    //L *1.1F
    public float getDZ6(RoomModel roomModel_, DrawModel drawModel_) {
        return bottomLength * 1.1f;
    }

    //L
    public float getDZ5(RoomModel roomModel_, DrawModel drawModel_) {
        return bottomLength;
    }

    public float getDZ4(RoomModel roomModel_, DrawModel drawModel_) {
        float doorWidth = 0;
        if (roomModel_ == null) {
            doorWidth = 0;
        } else {
            ArrayList<OpeningModel> models = getRoomDoors(roomModel_, drawModel_);
            for (OpeningModel m : models) {
                doorWidth += (m.width / 1000f);
            }
        }
        // Example: bottomLength 14 m with two 900 mm doors of type 1003 gives 14 − 1.8 = 12.2.
        return bottomLength - doorWidth;//减去全部门宽
    }

    //L *2.6f
    public float getDZ3(RoomModel roomModel_, DrawModel drawModel_) {
        return bottomLength * 2.6f;
    }

    public float getDZ2(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 2.5f);
        }
        return bottomLength * 2.5f - doorArea / 2f;
    }

    public float getDZ1(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = .0f;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 2.4f);
        }
        // A 2.4 m wall band less half of the opening area below 2.4 m.
        return bottomLength * 2.4f - doorArea / 2f;
    }

    public float getD11(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 0.3f);
        }
        // Floor area plus a 0.3 m wall band less the full opening area below 0.3 m.
        return bottomLength * 0.3f - doorArea + bottomArea;
    }

    public float getD10(RoomModel roomModel_, DrawModel drawModel_) {
        // Floor area plus a full 1.8 m band with no openings subtracted; getD6 computes the same.
        return bottomLength * 1.8f + bottomArea;
    }

    public float getD9(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 0.3f);
        }
        // Like getD11 but only half of the opening area below 0.3 m is taken off.
        return bottomLength * 0.3f - doorArea / 2f + bottomArea;
    }

    public float getD8(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 1.8f);
        }
        return bottomLength * 1.8f - doorArea / 2f + bottomArea;
    }

    public float getD7(RoomModel roomModel_, DrawModel drawModel_) {
        // Floor area plus a 0.5 m band, with no openings subtracted.
        return bottomLength * 0.5f + bottomArea;
    }

    public float getD6(RoomModel roomModel_, DrawModel drawModel_) {
        return bottomLength * 1.8f + bottomArea;
    }

    public float getD5(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 0.9f);
        }
        // Floor area plus a 0.9 m band less the openings below 0.9 m.
        return bottomLength * 0.9f - doorArea + bottomArea;
    }

    public float getD4(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 0.6f);
        }
        // A 0.6 m band less the openings below 0.6 m, with no floor area.
        return bottomLength * 0.6f - doorArea;
    }

    public float getD3(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 1.8);
        }
        return bottomLength * 1.8f - doorArea;
    }

    public float getD2(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 0.3);
        }
        return bottomLength * 0.3f - doorArea + bottomArea;
    }

    public float getD1(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 1.8);
        }
        return bottomLength * 1.8f - doorArea + bottomArea;
    }

    //D
    public float getD(RoomModel roomModel_, DrawModel drawModel_) {
        return bottomArea;
    }

    //Q+T1
    public float getQ4(RoomModel roomModel_, DrawModel drawModel_) {
        return wallArea + topArea;
    }

    public float getQ3(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 2.8);
        }
        // Wall area plus floor area less half the opening area below 2.8 m; getQ2 uses top area
        // instead of floor area.
        return wallArea + bottomArea - doorArea / 2f;
    }

    public float getQ2(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 2.8);
        }
        return wallArea + topArea - doorArea / 2f;
    }

    public float getQ1(RoomModel roomModel_, DrawModel drawModel_) {
        float doorArea;
        if (roomModel_ == null) {
            doorArea = 0;
        } else {
            doorArea = calcuSpecialDoorArea(roomModel_, drawModel_, 2.8);
        }
        // Unlike getWallF1, openings are clipped at 2.8 m before half their area is taken off.
        return wallArea - doorArea / 2f;
    }

    //Q
    public float getQ(RoomModel roomModel_, DrawModel drawModel_) {
        return wallArea;
    }

    //////////////////////户型房间特辑/////////////////////////////////

    //厨房与卫生间数量之和
    public float getTN5(RoomModel roomModel_, DrawModel drawModel_) {
        if (drawModel_ == null) {
            return 0;
        }
        // Both counts are cached in mCFCount and mWCCount for the rest of the current
        // calculateServiceCount call.
        return getCFCount(drawModel_) + getWCCount(drawModel_);
    }

    //卫生间数量
    public float getTN4(RoomModel roomModel_, DrawModel drawModel_) {
        if (drawModel_ == null) {
            return 0f;
        }
        return getWCCount(drawModel_);
    }

    //厨房数量
    public float getTN3(RoomModel roomModel_, DrawModel drawModel_) {
        if (drawModel_ == null) {
            return 0f;
        }
        return getCFCount(drawModel_);
    }

    //所有房间面积之和
    public float getTN2(RoomModel roomModel_, DrawModel drawModel_) {
        return roomsAreas;
    }

    //所有房间面积之和×2.8
    public float getTN1(RoomModel roomModel_, DrawModel drawModel_) {
        return roomsAreas * 2.8f;
    }

    /**
     * 获取厨房的数量
     */
    private float getCFCount(DrawModel drawModel_) {
        // -1 means not yet counted, and clearData restores it. A room counts when its funcName
        // with digits removed is non-empty and occurs within "厨房中厨西厨", e.g. "厨房2" becomes "厨房" and
        // counts.
        if (mCFCount == -1) {
            if (drawModel_ == null || drawModel_.getRooms().size() <= 0) {
                mCFCount = 0;
            } else {
                mCFCount = 0;
                for (RoomModel room : drawModel_.getRooms()) {
                    String name1 = room.funcName.replaceAll("[0-9]", "");
                    if (!name1.isEmpty() && "厨房中厨西厨".contains(name1)) {
                        mCFCount++;
                    }
                }
            }
        }

        return mCFCount;
    }

    /**
     * 获取卫生间的数量
     */
    private float getWCCount(DrawModel drawModel_) {
        // Same caching and matching as getCFCount, against "客卫次卫主卫卫生间", e.g. "主卫1" becomes "主卫"
        // and counts.
        if (mWCCount == -1) {
            if (drawModel_ == null || drawModel_.getRooms().size() <= 0) {
                mWCCount = 0;
            } else {
                mWCCount = 0;
                for (RoomModel room : drawModel_.getRooms()) {
                    String name = room.funcName.replaceAll("[0-9]", "");
                    if (!name.isEmpty() && "客卫次卫主卫卫生间".contains(name)) {
                        mWCCount++;
                    }
                }
            }
        }
        return mWCCount;
    }

    private ArrayList<OpeningModel> getRoomDoors(RoomModel room, DrawModel drawModel) {
        ArrayList<OpeningModel> doors = new ArrayList<>();
        // An empty list comes back when the room, its walls, the drawing or its openings are
        // missing.
        if (room == null || room.realityWalls == null || drawModel == null || drawModel.getOpenings() == null) {
            return doors;
        }
        //1.取出该房间的墙名
        String wallNames = "";
        for (int i = 0; i < room.realityWalls.size(); i++) {
            wallNames = wallNames + room.realityWalls.get(i).name + " ";
        }
        //2.根据墙名找出该房间的门洞
        for (OpeningModel open : drawModel.getOpenings()) {
            // Keeps openings of type 1003 whose wallName occurs in the space-joined names of the
            // room's walls, using a plain substring test on that string.
            if (open.openingType == 1003 && wallNames.contains(open.wallName)) {
                doors.add(open);
            }
        }
        return doors;
    }

    /////////////////////户型房间特辑/////////////////////////////////
}
