/*
 * Defines a binary-field curve of degree 131 on EllipticCurve.AbstractBinaryCurve. The constructor
 * fixes its coefficients, its order and a cofactor of 2, and field elements are built as Bouncy
 * Castle SecT131FieldElement values. Points come from createPoint as BinaryFieldCurvePoint, and
 * one point with null coordinates serves as infinity.
 */
package com.jaltedor.service.download;

import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.custom.sec.SecT131FieldElement;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

public class BinaryFieldCurve extends EllipticCurve.AbstractBinaryCurve {
    /**
     * A field initializer builds this point, so it exists before the constructor body sets the
     * coefficients; getInfinity returns this same instance on every call.
     */
    protected BinaryFieldCurvePoint infinityPoint = new BinaryFieldCurvePoint(this, null, null);

    public BinaryFieldCurve() {
        super(131, 0x02, 0x03, 0x08);
        coefficientA = fromBigInteger(new BigInteger(1,Hex.decode("03E5A88919D7CAFCBF415F07C2176573B2")));
        coefficientB = fromBigInteger(new BigInteger(1,Hex.decode("04B8266A46C55657AC734CE38F018F2192")));
        order = new BigInteger(1,Hex.decode("0400000000000000016954A233049BA98F"));
        cofactor = BigInteger.valueOf(0x02);
        coordinateSystem = 6;
    }

    @Override
    protected EllipticCurve duplicate() {
        // Returns a fresh curve that has its own infinity point instead of sharing this one.
        return new BinaryFieldCurve();
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x) {
        return new SecT131FieldElement(x);
    }

    @Override
    protected CurvePoint createPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
        return new BinaryFieldCurvePoint(this, x, y, withCompression);
    }

    @Override
    public boolean supportsCoordinateSystem(int coord) {
        // Accepts only the id the constructor stores in coordinateSystem.
        return coord == 6;
    }

    @Override
    public int getFieldSize() {
        return 131;
    }

    @Override
    public CurvePoint getInfinity() {
        return infinityPoint;
    }
}
