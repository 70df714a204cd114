/*
 * Point type for PrimeFieldCurveB that only hands its curve and coordinates up to CurvePoint.
 */
package com.jaltedor.service.download;

import org.bouncycastle.math.ec.ECFieldElement;

/**
 * Point of {@link PrimeFieldCurveB}.
 */
public class PrimeFieldCurveBPoint extends CurvePoint {
    /**
     * Uncompressed by default: delegates with withCompression set to false.
     */
    public PrimeFieldCurveBPoint(EllipticCurve curve, ECFieldElement x, ECFieldElement y) {
        this(curve, x, y, false);
    }

    public PrimeFieldCurveBPoint(EllipticCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
        super(curve, x, y, withCompression);
    }
}
