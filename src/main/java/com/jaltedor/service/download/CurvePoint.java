package com.jaltedor.service.download;

import org.bouncycastle.math.ec.ECFieldElement;

/**
 * Point of an EllipticCurve in affine coordinates; null coordinates stand for the point at
 * infinity.
 */
public abstract class CurvePoint {
    protected final EllipticCurve curve;
    protected final ECFieldElement x;
    protected final ECFieldElement y;
    protected final boolean withCompression;

    protected CurvePoint(EllipticCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.withCompression = withCompression;
    }
}
