/*
 * Point of the binary-field curve; the three-argument constructor builds an uncompressed point,
 * and the four-argument one hands its compression flag unchanged to CurvePoint.
 */
package com.jaltedor.service.download;

import org.bouncycastle.math.ec.ECFieldElement;

/**
 * Point of {@link BinaryFieldCurve}.
 */
public class BinaryFieldCurvePoint extends CurvePoint {
    public BinaryFieldCurvePoint(EllipticCurve curve, ECFieldElement x, ECFieldElement y) {
        this(curve, x, y, false);
    }

    public BinaryFieldCurvePoint(EllipticCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
        super(curve, x, y, withCompression);
    }
}
