/*
 * Holds one set of measurements as public, mutable fields. The only numeric fields that are not
 * int are arcWallWidth, a float, and isClose, a boolean, and name is the only reference field. The
 * constructor fixes only type, so callers assign every other field directly and nothing checks
 * their values. The equals and hashCode methods treat two instances as equal by comparing type,
 * name and most of the measurements. toString renders most fields into one line for logging or
 * display.
 */
package com.teltedor.measure.model;

/**
 * No field is validated or bounded, so negative or zero measurements are stored as given. Mutating
 * a compared field after an instance is placed in a hash-based collection changes its hash and can
 * make it unfindable.
 */
public class KeyBoardModel {

    /**
     * Set only through the constructor. It is the first field compared in equals and the starting
     * value of the hash.
     */
    public int type;

    public int wallLength;

    public int wallHeight;

    public int wallThick;

    public int wallAngel;

    public int wallDiagonal;

    public int doorWidth;

    public int doorHeight;

    public int doorMargin;

    public int doorStageHeight;

    public int beamWidth;

    public int beamGround;

    public int beamMargin;

    public int straightWinWidth;

    public int straightWinHeight;

    public int straightWinMargin;

    public int straightWinGround;

    public int straightWinThick;

    public int waveWinWidth;

    public int waveWinHeight;

    public int waveWinMargin;

    public int waveWinGround;

    public int waveWinDepth;

    public int stinkpotDis1;

    public int stinkpotDis2;
    // 步距
    public int boxStep;

    public int specificwayLength;

    public int specificwayWidth;

    public int specificwayMargin;

    public int boxLength;

    public int boxWidth;

    public int boxMargin;

    public int boxGround;

    /**
     * The only reference field. It may be null. equals treats two null names as matching, and
     * hashCode does not read it at all.
     */
    public String name;

    public int diameter;

    /**
     * Compared directly in equals. It is left out of hashCode, so it changes equality but not the
     * hash.
     */
    public boolean isClose;

    public int closeLength1;

    public int closeLength2;

    public int pillarWidth;

    public int pillarLength;

    public int pillarDis1;

    public int pillarDis2;

    public int roomWallLength1;

    public int roomWallLength2;

    public int roomWallDistance;

    public int roomWallThickness;

    public int roomWallHeight;

    /**
     * This float and the remaining arc and thick fields are not read by equals, hashCode or
     * toString. Two instances that differ only here compare equal and print the same.
     */
    public float arcWallWidth;

    public int arcWallStretchLength;

    public int arcWallMargin;

    public int arcWallThick;

    public int thick;

    /**
     * Every field other than type keeps its Java default: 0, 0.0f, false or null.
     */
    public KeyBoardModel(int type) {
        this.type = type;
    }

    /**
     * Compares type and the int measurements one by one and returns false at the first mismatch.
     * It then compares isClose and boxStep, and finally name. The arc fields and thick are
     * skipped, so equality ignores them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so a null argument returns false here without a
        // NullPointerException. Subclass instances also pass this check.
        if (!(o instanceof KeyBoardModel)) return false;

        KeyBoardModel that = (KeyBoardModel) o;

        if (type != that.type) return false;
        if (wallLength != that.wallLength) return false;
        if (wallHeight != that.wallHeight) return false;
        if (wallThick != that.wallThick) return false;
        if (wallAngel != that.wallAngel) return false;
        if (wallDiagonal != that.wallDiagonal) return false;
        if (doorWidth != that.doorWidth) return false;
        if (doorHeight != that.doorHeight) return false;
        if (doorMargin != that.doorMargin) return false;
        if (doorStageHeight != that.doorStageHeight) return false;
        if (beamWidth != that.beamWidth) return false;
        if (beamGround != that.beamGround) return false;
        if (beamMargin != that.beamMargin) return false;
        if (straightWinWidth != that.straightWinWidth) return false;
        if (straightWinHeight != that.straightWinHeight) return false;
        if (straightWinMargin != that.straightWinMargin) return false;
        if (straightWinGround != that.straightWinGround) return false;
        if (straightWinThick != that.straightWinThick) return false;
        if (waveWinWidth != that.waveWinWidth) return false;
        if (waveWinHeight != that.waveWinHeight) return false;
        if (waveWinMargin != that.waveWinMargin) return false;
        if (waveWinGround != that.waveWinGround) return false;
        if (waveWinDepth != that.waveWinDepth) return false;
        if (stinkpotDis1 != that.stinkpotDis1) return false;
        if (stinkpotDis2 != that.stinkpotDis2) return false;
        if (specificwayLength != that.specificwayLength) return false;
        if (specificwayWidth != that.specificwayWidth) return false;
        if (specificwayMargin != that.specificwayMargin) return false;
        if (boxLength != that.boxLength) return false;
        if (boxWidth != that.boxWidth) return false;
        if (boxMargin != that.boxMargin) return false;
        if (boxGround != that.boxGround) return false;
        if (diameter != that.diameter) return false;
        if (isClose != that.isClose) return false;
        if (closeLength1 != that.closeLength1) return false;
        if (closeLength2 != that.closeLength2) return false;
        if (pillarWidth != that.pillarWidth) return false;
        if (pillarLength != that.pillarLength) return false;
        if (pillarDis1 != that.pillarDis1) return false;
        if (pillarDis2 != that.pillarDis2) return false;
        if (roomWallLength1 != that.roomWallLength1) return false;
        if (roomWallLength2 != that.roomWallLength2) return false;
        if (roomWallDistance != that.roomWallDistance) return false;
        if (roomWallThickness != that.roomWallThickness) return false;
        if (roomWallHeight != that.roomWallHeight) return false;
        // boxStep is compared after the other int fields, not in declaration order. Order does not
        // affect the result, only how early a mismatch exits.
        if (boxStep != that.boxStep) return false;
        // When this name is null, the result is true only if the other name is also null.
        // Otherwise String.equals decides, which is case-sensitive.
        return name != null ? name.equals(that.name) : that.name == null;

    }

    /**
     * Folds the fields in order with the usual multiply-by-31 scheme, and int overflow wraps
     * silently. It reads only a subset of the fields equals compares. Equal objects therefore
     * still get equal hashes, while objects differing only in, for example, pillarWidth or name
     * collide. Example: type=1 and wallLength=2 give 31*1+2=33 after the first step. Each later
     * zero field then multiplies the running value by 31 again.
     */
    @Override
    public int hashCode() {
        // The field order below matters. Swapping two lines changes every hash, though equal
        // objects still hash alike.
        int result = type;
        result = 31 * result + wallLength;
        result = 31 * result + wallHeight;
        result = 31 * result + wallThick;
        result = 31 * result + wallAngel;
        result = 31 * result + doorWidth;
        result = 31 * result + doorHeight;
        result = 31 * result + doorMargin;
        result = 31 * result + doorStageHeight;
        result = 31 * result + beamWidth;
        result = 31 * result + beamGround;
        result = 31 * result + beamMargin;
        result = 31 * result + straightWinWidth;
        result = 31 * result + straightWinHeight;
        result = 31 * result + straightWinMargin;
        result = 31 * result + straightWinGround;
        result = 31 * result + straightWinThick;
        result = 31 * result + waveWinWidth;
        result = 31 * result + waveWinHeight;
        result = 31 * result + waveWinMargin;
        result = 31 * result + waveWinGround;
        result = 31 * result + waveWinDepth;
        result = 31 * result + stinkpotDis1;
        result = 31 * result + stinkpotDis2;
        result = 31 * result + specificwayLength;
        result = 31 * result + specificwayWidth;
        result = 31 * result + specificwayMargin;
        result = 31 * result + boxLength;
        result = 31 * result + boxWidth;
        result = 31 * result + boxMargin;
        result = 31 * result + boxGround;
        result = 31 * result + roomWallLength1;
        result = 31 * result + roomWallLength2;
        result = 31 * result + roomWallDistance;
        result = 31 * result + roomWallThickness;
        result = 31 * result + roomWallHeight;
        return result;
    }

    /**
     * Lists fields in declaration order, except that boxStep, the arc fields and thick are absent.
     * A null name prints as name='null'.
     */
    @Override
    public String toString() {
        return "KeyBoardModel{" +
                "type=" + type +
                ", wallLength=" + wallLength +
                ", wallHeight=" + wallHeight +
                ", wallThick=" + wallThick +
                ", wallAngel=" + wallAngel +
                ", wallDiagonal=" + wallDiagonal +
                ", doorWidth=" + doorWidth +
                ", doorHeight=" + doorHeight +
                ", doorMargin=" + doorMargin +
                ", doorStageHeight=" + doorStageHeight +
                ", beamWidth=" + beamWidth +
                ", beamGround=" + beamGround +
                ", beamMargin=" + beamMargin +
                ", straightWinWidth=" + straightWinWidth +
                ", straightWinHeight=" + straightWinHeight +
                ", straightWinMargin=" + straightWinMargin +
                ", straightWinGround=" + straightWinGround +
                ", straightWinThick=" + straightWinThick +
                ", waveWinWidth=" + waveWinWidth +
                ", waveWinHeight=" + waveWinHeight +
                ", waveWinMargin=" + waveWinMargin +
                ", waveWinGround=" + waveWinGround +
                ", waveWinDepth=" + waveWinDepth +
                ", stinkpotDis1=" + stinkpotDis1 +
                ", stinkpotDis2=" + stinkpotDis2 +
                ", specificwayLength=" + specificwayLength +
                ", specificwayWidth=" + specificwayWidth +
                ", specificwayMargin=" + specificwayMargin +
                ", boxLength=" + boxLength +
                ", boxWidth=" + boxWidth +
                ", boxMargin=" + boxMargin +
                ", boxGround=" + boxGround +
                ", name='" + name + '\'' +
                ", diameter=" + diameter +
                ", isClose=" + isClose +
                ", closeLength1=" + closeLength1 +
                ", closeLength2=" + closeLength2 +
                ", pillarWidth=" + pillarWidth +
                ", pillarLength=" + pillarLength +
                ", pillarDis1=" + pillarDis1 +
                ", pillarDis2=" + pillarDis2 +
                ", roomWallLength1=" + roomWallLength1 +
                ", roomWallLength2=" + roomWallLength2 +
                ", roomWallDistance=" + roomWallDistance +
                ", roomWallThickness=" + roomWallThickness +
                ", roomWallHeight=" + roomWallHeight +
                '}';
    }
}
