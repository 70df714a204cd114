/*
 * Point type for PrimeFieldCurveA that only hands its curve and coordinates up to CurvePoint.
 */
package com.jaltedor.service.download;

import org.bouncycastle.math.ec.ECFieldElement;

/**
 * Point of {@link PrimeFieldCurveA}.
 */
public class PrimeFieldCurveAPoint extends CurvePoint {
    /**
     * Uncompressed by default: delegates with withCompression set to false.
     */
    public PrimeFieldCurveAPoint(EllipticCurve curve, ECFieldElement x, ECFieldElement y) {
        this(curve, x, y, false);
    }

    public PrimeFieldCurveAPoint(EllipticCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
        super(curve, x, y, withCompression);
    }
}
