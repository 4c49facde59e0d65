/*
 * Provides a mutable two-dimensional float vector. negatedOf, unitOf, normalized, rotated,
 * rotatedBack, scaled and plus return new vectors. rotate, rotateInverse, normalize, negate and
 * scale change this vector and return it for chaining. Rotations take degrees, while angleTo and
 * signedAngle return radians.
 */
package com.teltedor.measure.geometry;

import java.io.Serializable;

public class Vector2 implements Serializable {
    public float x;
    public float y;

    public Vector2() {
        super();
    }

    public Vector2(float dx, float dy) {
        super();
        this.x = dx;
        this.y = dy;
    }

    /**
     * A null source gives (0, 0), and a NaN component is copied as 0.
     */
    public Vector2(Vector2 vector) {
        super();
        if(vector != null) {
            this.x = vector.x;
            this.y = vector.y;

            if(Float.isNaN(this.x)) { x = 0; vector.x = 0; }
            if(Float.isNaN(this.y)) { y = 0; y = 0; }

        }else{
            this.x = 0;
            this.y = 0;
        }
    }

    public void setXY(float dx, float dy) {
        this.x = dx;
        this.y = dy;
    }

    public float getX() {
        return x;
    }

    public void setX(float dx) {
        this.x = dx;
    }

    public float getY() {
        return y;
    }

    public void setY(float dy) {
        this.y = dy;
    }

    public void setXYFromPair(float dx, float dy) {
        this.x = dx;
        this.y = dy;
    }

    public Vector2 negatedOf(Vector2 other) {
        return new Vector2(-other.x, -other.y);
    }

    /**
     * Uses only the argument, not this vector.
     */
    public float lengthOf(Vector2 other) {
        return (float) Math.sqrt(other.x * other.x + other.y * other.y);
    }

    public float length() {
        return (float) Math.sqrt(this.x * this.x + this.y * this.y);
    }

    /**
     * Divides by the argument's length, so a zero vector gives NaN components through float
     * division.
     */
    public Vector2 unitOf(Vector2 vector2) {
        float vectorX = vector2.x / this.lengthOf(vector2);
        float vectorY = vector2.y / this.lengthOf(vector2);
        return new Vector2(vectorX, vectorY);
    }

    /**
     * Not clamped, unlike cosAngle, so rounding may push the result slightly past ±1.
     */
    public float cosine(Vector2 vector2) {
        return this.dot(vector2) / this.length() / vector2.length();
    }

    public Vector2 normalized() {
        // A near-zero vector returns this itself, not a copy, so later changes to the result also
        // change this.
        if (GeometryUtils.isNearlyEqualPrecise(length(), 0))
            return this;

        float vectorX = this.x / this.length();
        float vectorY = this.y / this.length();
        return new Vector2(vectorX, vectorY);
    }

    public float dot(Vector2 vector2) {
        return this.x * vector2.x + this.y * vector2.y;
    }

    public boolean isParallel(Vector2 vector2) {
        // Compares the two cross products within the GeometryUtils tolerance; a zero vector counts
        // as parallel to any vector.
        if (GeometryUtils.isNearlyEqualPrecise(this.x * vector2.y, this.y * vector2.x))
            return true;
        return false;
    }

    public boolean isPerpendicular(Vector2 vector2) {
        if (GeometryUtils.isNearlyEqualPrecise(this.dot(vector2), 0))
            return true;
        return false;
    }

    public float angleTo(Vector2 vector2) {
        // Clamping to [-1, 1] keeps rounding error from making acos return NaN; the result lies in
        // [0, π].
        float cosValue = this.dot(vector2) / (this.lengthOf(this) * this.lengthOf(vector2));
        if (cosValue < - 1) cosValue = -1;
        if (cosValue > 1) cosValue = 1;
        return (float) Math.acos(cosValue);
    }

    public float cosAngle(Vector2 vector2) {
        float cosValue = this.dot(vector2) / (this.lengthOf(this) * this.lengthOf(vector2));
        if (cosValue < - 1) cosValue = -1;
        if (cosValue > 1) cosValue = 1;
        return  cosValue;
    }

    public float signedAngle(Vector2 vector2) {
        float x0 = this.x;
        float y0 = this.y;
        float x1 = vector2.x;
        float y1 = vector2.y;

        // Nearly parallel vectors, whether they point the same way or opposite, and zero vectors
        // all return π.
        if (GeometryUtils.isNearlyEqual(x0*y1, x1*y0))
            return (float) Math.PI;

        // acos gives the size of the angle in [0, π], and the sign of the cross product sets its
        // direction: (1, 0) against (0, 1) gives π/2, and against (0, -1) gives -π/2.
        float cosValue = (x0*x1 + y0*y1) / (this.lengthOf(this) * this.lengthOf(vector2));
        float sinValue = (x0*y1 - x1*y0) / (this.lengthOf(this) * this.lengthOf(vector2));
        double angle = Math.acos(cosValue);

        if (Math.asin(sinValue) < 0)
            angle = -1 * angle;

        return (float) angle;
    }

    public Vector2 rotated(float angle) {
        // Turns counter-clockwise in a y-up frame by angle degrees, so (1, 0) rotated by 90
        // becomes about (0, 1); rotatedBack applies the opposite turn.
        Vector2 vector2 = new Vector2((float) (x * Math.cos(Math.toRadians(angle)) - y * Math.sin(Math.toRadians(angle)))
                , (float) (x * Math.sin(Math.toRadians(angle)) + y * Math.cos(Math.toRadians(angle))));
        return vector2;
    }

    public Vector2 rotatedBack(float angle) {
        Vector2 vector2 = new Vector2((float) (x * Math.cos(Math.toRadians(angle)) + y * Math.sin(Math.toRadians(angle)))
                , (float) (-1 * x * Math.sin(Math.toRadians(angle)) + y * Math.cos(Math.toRadians(angle))));
        return vector2;
    }

    public Vector2 scaled(float coefficient) {
        float vectorX = (float) (this.x * coefficient);
        float vectorY = (float) (this.y * coefficient);
        return new Vector2(vectorX, vectorY);
    }

    public float cross(Vector2 vector2) {
        return this.x * vector2.y - this.y * vector2.x;
    }

    public Vector2 plus(Vector2 other) {
        float resultX = this.x + other.x;
        float resultY = this.y + other.y;
        return new Vector2(resultX, resultY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vector2)) return false;

        Vector2 aVector2 = (Vector2) o;

        if (Float.compare(aVector2.getX(), this.getX()) != 0) return false;
        return Float.compare(aVector2.getY(), this.getY()) == 0;

    }

    @Override
    public int hashCode() {
        // Both +0 and -0 hash to 0 because -0.0f != +0.0f is false, so equal vectors keep equal
        // hashes even though Float.compare in equals tells the zeros apart.
        int result = this.getX() != +0.0f ? Float.floatToIntBits(this.getX()) : 0;
        result = 31 * result + (this.getY() != +0.0f ? Float.floatToIntBits(this.getY()) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VectorTwo{" +
                "dx=" + x +
                ", dy=" + y +
                '}';
    }

    public Vector2 rotate(float angle) {
        // The old x is kept because x is overwritten before y is computed from it.
        float oldX = x;
        this.x = (float) (x * Math.cos(Math.toRadians(angle)) - y * Math.sin(Math.toRadians(angle)));
        this.y = (float) (oldX * Math.sin(Math.toRadians(angle)) + y * Math.cos(Math.toRadians(angle)));
        return this;
    }

    public Vector2 rotateInverse(float angle) {
        float oldX = x;
        this.x = (float) (x * Math.cos(Math.toRadians(angle)) + y * Math.sin(Math.toRadians(angle)));
        this.y = (float) (-1 * oldX * Math.sin(Math.toRadians(angle)) + y * Math.cos(Math.toRadians(angle)));
        return this;
    }

    public Vector2 normalize() {
        if (GeometryUtils.isNearlyEqualPrecise(length(), 0))
            return this;

        float norm = length();
        x /= norm;
        y /= norm;
        return this;
    }

    public Vector2 negate() {
        this.x = -x;
        this.y = -y;
        return this;
    }

    public Vector2 scale(float coefficient) {
        this.x = (float) (this.x * coefficient);
        this.y = (float) (this.y * coefficient);
        return this;
    }
}
